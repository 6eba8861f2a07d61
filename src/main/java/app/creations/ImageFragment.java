/*
 * Shows the app's saved .jpg, .png and .jpeg files in a two-column grid and carries out the zoom,
 * share and delete actions that ImageAdapter passes back by position. onCreateView clears the
 * static paths list, refills it through scanFolder from the image folder under external storage,
 * and gives that same list to the adapter. showZoomDialog opens the chosen image in a full-screen
 * dialog without a title. confirmDelete removes the file and its entry, then notifies the adapter.
 * All three actions index paths directly, so positions must match its current order.
 */
package app.creations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import adapters.ImageAdapter;
import syrenia.videoeditor.R;
import syrenia.videoeditor.appmanager.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImageFragment extends android.support.v4.app.Fragment implements ImageAdapter.Listener {
    /**
     * Static, so it is shared by all instances; it holds absolute image paths in descending order.
     */
    public static ArrayList<String> paths = new ArrayList();
    ImageAdapter adapter;
    private TextView emptyText;
    RecyclerView imageList;

    /**
     * Appends matching files to paths; a null listing from a missing or unreadable folder leaves
     * paths as it was.
     */
    private void scanFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            // Walks the listing backwards, but sorting after every add makes the final order
            // independent of this.
            for (int i = files.length - 1; i >= 0; i--) {
                String path = files[i].toString();
                File file = new File(path);
                Log.d("" + file.length(), "" + file.length());
                // Files of 1 KB or less are treated as broken and skipped
                if (file.length() <= 1024) {
                    Log.e("Invalid Image", "Delete Image");
                } else if (file.toString().contains(".jpg") || file.toString().contains(".png") || file.toString().contains(".jpeg")) {
                    // The three substring tests are separate because ".jpg" does not occur in a
                    // name ending ".jpeg". The match can be anywhere in the path.
                    paths.add(path);
                    // Sort then reverse gives descending order: for example, b.png added to
                    // [a.jpg] becomes [b.png, a.jpg].
                    Collections.sort(paths);
                    Collections.reverse(paths);
                }
                System.out.println(path);
            }
            return;
        }
        System.out.println("Empty Folder");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootview = layoutInflater.inflate(R.layout.fragment_image_from_video, viewGroup, false);
        // Clearing before the scan prevents duplicates when the view is recreated.
        paths.clear();
        this.emptyText = rootview.findViewById(R.id.image_text);
        // The folder is external storage, then the app name string, then
        // MyApplication.imageFolder.
        scanFolder(new File(Environment.getExternalStorageDirectory() + File.separator + getActivity().getString(R.string.app_name) + File.separator + MyApplication.imageFolder + File.separator));
        this.imageList = rootview.findViewById(R.id.image_from_video_mycreation);
        this.imageList.setHasFixedSize(true);
        this.imageList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The adapter shares the static list object that confirmDelete edits.
        this.adapter = new ImageAdapter(getActivity(), this, paths);
        this.imageList.setAdapter(this.adapter);
        // Decided once, from the scan; an empty result shows the placeholder text instead of the
        // grid.
        if (paths.size() > 0) {
            this.emptyText.setVisibility(View.GONE);
            this.imageList.setVisibility(View.VISIBLE);
        } else {
            this.emptyText.setVisibility(View.VISIBLE);
            this.imageList.setVisibility(View.GONE);
        }
        return rootview;
    }

    /**
     * Opens a dialog sized to the whole display and shows the image at position in it. Window
     * setup happens before show.
     */
    @Override
    public void showZoomDialog(int position) {
        Dialog dialog = new Dialog(getActivity());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Multiplying by 1.0 keeps the full display size; for example, 1080 by 2340 pixels stays
        // 1080 by 2340 after the cast back to int.
        int height = (int) (displayMetrics.heightPixels * 1.0d);
        int width = (int) (displayMetrics.widthPixels * 1.0d);
        // A transparent background leaves only the image content visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before setContentView; a later request
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.cancel();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.creationzoom);
        // Applies the full-display size measured above to the dialog window.
        dialog.getWindow().setLayout(width, height);
        ((ImageView) dialog.findViewById(R.id.iv_creationzoom)).setImageURI(Uri.parse(paths.get(position)));
        dialog.show();
    }

    @Override
    public void shareItem(int position) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Create By :" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        // An out-of-range position makes get throw IndexOutOfBoundsException.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(paths.get(position))));
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    /**
     * Confirms before deleting; the captured position is looked up only when YES is pressed.
     */
    @Override
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want delete this?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Example: with [c.png, b.jpg, a.jpg], position 1 deletes b.jpg and leaves [c.png,
                // a.jpg].
                File file = new File(ImageFragment.paths.get(position));
                if (file.exists() && !file.delete()) {
                    // A file that can't be deleted stays in the list.
                    return;
                }
                // Removed once the file is deleted or was already gone. Later entries shift down
                // by one.
                ImageFragment.paths.remove(position);
                ImageFragment.this.adapter.notifyDataSetChanged();
                // An empty list is reported only by a toast; the grid's visibility is not changed
                // here.
                if (ImageFragment.paths.size() == 0) {
                    Toast.makeText(ImageFragment.this.getContext(), "No Image Found..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Only calls the superclass.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }
}
