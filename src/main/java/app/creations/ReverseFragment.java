/*
 * Lists the .mp4 files in the app's fade in/out folder in one column. The static paths list is the
 * shared state: onCreateView clears it, scanFolder fills it, and the same object goes to
 * ReverseAdapter. shareItem reads from that list and confirmDelete edits it, both by adapter
 * position, so that position is only meaningful against the list's current order. confirmDelete
 * calls notifyDataSetChanged after each removal so that the adapter redraws from the edited list.
 */
package app.creations;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import adapters.ReverseAdapter;
import syrenia.videoeditor.R;
import syrenia.videoeditor.appmanager.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the fade in/out videos in the app's storage folder and answers share and delete requests
 * from its adapter.
 */
public class ReverseFragment extends android.support.v4.app.Fragment implements ReverseAdapter.Listener {
    /**
     * Static, so every instance shares it; entries are absolute paths kept in descending order.
     */
    public static ArrayList<String> paths = new ArrayList();
    ReverseAdapter adapter;
    private TextView emptyText;
    RecyclerView videoList;

    /**
     * Adds matching files to paths without clearing it first; if the folder is missing or
     * unreadable, listFiles returns null and nothing is added.
     */
    private void scanFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            // The reverse walk does not affect the result, since the list is re-sorted after every
            // add.
            for (int i = files.length - 1; i >= 0; i--) {
                String path = files[i].toString();
                File file = new File(path);
                Log.d("" + file.length(), "" + file.length());
                // Files of 1 KB or less are treated as broken and skipped
                if (file.length() <= 1024) {
                    Log.e("Invalid Video", "Delete Video");
                } else if (file.toString().contains(".mp4")) {
                    // ".mp4" is tested as a substring of the full path.
                    paths.add(path);
                    // Sorting then reversing after each add keeps descending order; for example,
                    // adding v3.mp4 to [v1.mp4] gives [v3.mp4, v1.mp4].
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
        View rootview = layoutInflater.inflate(R.layout.fragment_reverse_video, viewGroup, false);
        this.emptyText = rootview.findViewById(R.id.reverse_video_text);
        // Clearing prevents a new view from listing the files again on top of the old entries.
        paths.clear();
        // The folder is external storage, then the app name string, then
        // MyApplication.fadeInOutFolder.
        scanFolder(new File(Environment.getExternalStorageDirectory() + File.separator + getActivity().getString(R.string.app_name) + File.separator + MyApplication.fadeInOutFolder + File.separator));
        this.videoList = rootview.findViewById(R.id.reverse_video_mycreation);
        this.videoList.setHasFixedSize(true);
        this.videoList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // The adapter gets the static list object itself, which is the one confirmDelete later
        // modifies.
        this.adapter = new ReverseAdapter(getActivity(), this, paths);
        this.videoList.setAdapter(this.adapter);
        // Set once per view creation, depending on whether the scan accepted any file.
        if (paths.size() > 0) {
            this.emptyText.setVisibility(View.GONE);
            this.videoList.setVisibility(View.VISIBLE);
        } else {
            this.emptyText.setVisibility(View.VISIBLE);
            this.videoList.setVisibility(View.GONE);
        }
        return rootview;
    }

    @Override
    public void shareItem(int position) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : " + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        // The position must be within paths, or get throws IndexOutOfBoundsException.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(paths.get(position))));
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    /**
     * The file is only touched after YES is tapped; the position captured now is applied to the
     * list at that time.
     */
    @Override
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Are you sure you want delete this?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Example: with [c.mp4, b.mp4, a.mp4], position 2 deletes a.mp4, leaving [c.mp4,
                // b.mp4].
                File file = new File(ReverseFragment.paths.get(position));
                if (file.exists() && !file.delete()) {
                    // A file that can't be deleted stays in the list.
                    return;
                }
                // Entries after it move down one index.
                ReverseFragment.paths.remove(position);
                ReverseFragment.this.adapter.notifyDataSetChanged();
                // A toast is the only reaction when the list becomes empty.
                if (ReverseFragment.paths.size() == 0) {
                    Toast.makeText(ReverseFragment.this.getContext(), "No Video Found..", Toast.LENGTH_SHORT).show();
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
     * Does nothing beyond calling the superclass.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }
}
