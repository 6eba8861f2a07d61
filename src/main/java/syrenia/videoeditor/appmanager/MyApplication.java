package syrenia.videoeditor.appmanager;

import android.app.Application;

/**
 * The application: the tool chosen on the start screen, the ten tools' names, and the folder,
 * under external storage / app name, that each tool writes to and its creations list reads.
 */
public class MyApplication extends Application {

    /** The chosen tool, one of the tool names below; the start screen sets it. */
    public static String selectedTool;

    public static final String compressTool = "compress";
    public static final String watermarkTool = "watermark";
    public static final String cutTool = "cut";
    public static final String imageTool = "image";
    public static final String audioTool = "audio";
    public static final String fastMotionTool = "fast";
    public static final String slowMotionTool = "slow";
    public static final String reverseTool = "reverse";
    public static final String fadeInOutTool = "fade";
    public static final String mixerTool = "mixer";

    public static final String cutFolder = "CutVideo";
    public static final String compressFolder = "CompressVideo";
    public static final String fastMotionFolder = "FastMotionVideo";
    public static final String slowMotionFolder = "SlowMotionVideo";
    public static final String reverseFolder = "ReverseVideo";
    public static final String fadeInOutFolder = "FadeInOutVideo";
    public static final String imageFolder = "ImageFromVideo";
    public static final String audioFolder = "AudioFromVideo";
    public static final String mixerFolder = "AudioVideoMixer";
    public static final String watermarkFolder = "WatermarkVideo";

    private String stickerPath;

    /** Keeps the path of the sticker overlay image that getStickerPath returns. */
    public void registerFile(String path) {
        stickerPath = path;
    }

    public String getStickerPath() {
        return stickerPath;
    }
}
