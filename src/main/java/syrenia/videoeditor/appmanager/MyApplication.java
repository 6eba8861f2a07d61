package syrenia.videoeditor.appmanager;

import android.app.Application;

/**
 * The application: the tool chosen on the start screen, the ten tools' names, and the folder,
 * under external storage / app name, that each tool writes to and its creations list reads.
 */
public class MyApplication extends Application {

    /** The chosen tool, one of d to m; the start screen sets it. */
    public static String c;

    public static final String d = "compress";
    public static final String e = "watermark";
    public static final String f = "cut";
    public static final String g = "image";
    public static final String h = "audio";
    public static final String i = "fast";
    public static final String j = "slow";
    public static final String k = "reverse";
    public static final String l = "fade";
    public static final String m = "mixer";

    public static final String cutFolder = "CutVideo";
    public static final String compressFolder = "CompressVideo";
    public static final String fastMotionFolder = "FastMotionVideo";
    public static final String slowMotionFolder = "SlowMotionVideo";
    public static final String reverseFolder = "ReverseVideo";
    public static final String videoFolderName = "FadeInOutVideo";
    public static final String imageFolder = "ImageFromVideo";
    public static final String audioFolder = "AudioFromVideo";
    public static final String mixerFolder = "AudioVideoMixer";
    public static final String folderName = "WatermarkVideo";

    private String stickerPath;

    /** Keeps the path of the sticker overlay image that getStickerPath returns. */
    public void registerFile(String path) {
        stickerPath = path;
    }

    public String getStickerPath() {
        return stickerPath;
    }
}
