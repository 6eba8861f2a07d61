/*
 * Lists the .mp4 videos in one folder under external storage and lets the user share or delete
 * each one. onCreateView clears the shared static list, refills it through loadVideos, gives it to
 * the adapter, and then shows either the list or the empty text. shareVideo and deleteVideo are
 * the listener methods passed to the adapter as this. They take a row position that indexes that
 * same list.
 */
package app.creations;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import adapters.CompressAdapter2;

import syrenia.videoeditor.R;
import syrenia.videoeditor.appmanager.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CompressFragment2 extends Fragment implements CompressAdapter2.CompressItemListener {

    /**
     * Static, so all instances of this fragment share one list. onCreateView clears it, and
     * deleteVideo removes entries from it by index.
     */
    public static ArrayList<String> videoPaths = new ArrayList<>();
    RecyclerView recyclerView;
    CompressAdapter2 adapter;
    private TextView emptyText;

    // Collects .mp4 files larger than 1 KB, keeping the list in reverse alphabetical order
    private void loadVideos(File f) {
        // listFiles returns null for a missing folder or a non-directory, which leaves the list
        // empty.
        File[] files = f.listFiles();
        if (files != null) {
            for (int i = (files.length - 1); i >= 0; i--) {
                String path = files[i].toString();
                File file = new File(path);
                Log.d("" + file.length(), "" + file.length());
                // Files of 1024 bytes or less are skipped. The .mp4 test matches that text
                // anywhere in the path, not only at its end.
                if (file.length() <= 1024) {
                    Log.e("Invalid Video", "Delete Video");
                } else if (file.toString().contains(".mp4")) {
                    videoPaths.add(path);
                    // Re-sorting after every add gives descending, case-sensitive String order.
                    // For example, "B.mp4" and "a.mp4" sort to [B, a], then reverse to [a, B].
                    Collections.sort(videoPaths);
                    Collections.reverse(videoPaths);

                }
                System.out.println(path);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_compress, container, false);
        emptyText = rootview.findViewById(R.id.compress_video_text);
        // Clearing first keeps entries from an earlier view out of the shared static list.
        videoPaths.clear();

        // The path is external storage, then the app name, then MyApplication.watermarkFolder.
        // getActivity must return an attached activity here.
        String targetPath = Environment.getExternalStorageDirectory() + File.separator + getActivity().getString(R.string.app_name) + File.separator + MyApplication.watermarkFolder + File.separator;
        File targetDirector = new File(targetPath);
        loadVideos(targetDirector);

        recyclerView = rootview.findViewById(R.id.compress_video_mycreation);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 gives a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        adapter = new CompressAdapter2(getActivity(), this, videoPaths);
        recyclerView.setAdapter(adapter);

        // An empty list shows the text and hides the RecyclerView; otherwise the reverse.
        if (videoPaths.size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        return rootview;
    }

    @Override
    public void shareVideo(int position) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // The shared text is the app name plus a store link built from this package name.
        String shareBody = getResources().getString(R.string.app_name) + " " + "Create By : https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // A position outside the list throws IndexOutOfBoundsException.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPaths.get(position))));
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
    }

    @Override
    public void deleteVideo(final int position) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getContext());
        alt_bld.setMessage("Are you sure you want delete this?");

        alt_bld.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If the file is already missing, exists is false, so its path is still dropped
                // from the list.
                File file = new File(videoPaths.get(position));
                if (file.exists() && !file.delete()) {
                    // A file that can't be deleted stays in the list.
                    return;
                }
                // Removes by index, once the file is gone from disk.
                videoPaths.remove(position);
                adapter.notifyDataSetChanged();

                // Only a toast marks the empty state here. The empty-text view keeps the
                // visibility set in onCreateView.
                if (videoPaths.size() == 0) {
                    Toast.makeText(getContext(), "No Video Found..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alt_bld.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Dismisses without touching the file or the list.
                dialog.cancel();

            }
        });
        alt_bld.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Adds nothing beyond the superclass call.
        super.onActivityCreated(savedInstanceState);
    }
}
