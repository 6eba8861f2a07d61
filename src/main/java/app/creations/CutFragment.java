/*
 * Builds a one-column list of the .mp4 files in the app's cut-video folder and carries out the
 * share and delete actions that CutAdapter passes back by position. Each onCreateView call clears
 * the static paths list, fills it through scanFolder, and gives the same list to the adapter.
 * confirmDelete edits that list in place before calling notifyDataSetChanged, and shareItem reads
 * from it, so each stored position depends on the list's current order.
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

import adapters.CutAdapter;
import syrenia.videoeditor.R;
import syrenia.videoeditor.appmanager.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CutFragment extends android.support.v4.app.Fragment implements CutAdapter.Listener {
    /**
     * Static, so its contents outlive any one view; entries are absolute paths sorted in
     * descending order.
     */
    public static ArrayList<String> paths = new ArrayList();
    CutAdapter adapter;
    private TextView emptyText;
    RecyclerView videoList;

    /**
     * Collects files into paths but does not clear it; a null listing from a missing or unreadable
     * folder adds nothing.
     */
    private void scanFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            // Runs from the last file to the first; the order has no effect because each add is
            // followed by a full re-sort.
            for (int i = files.length - 1; i >= 0; i--) {
                String path = files[i].toString();
                File file = new File(path);
                Log.d("" + file.length(), "" + file.length());
                // Files of 1 KB or less are treated as broken and skipped
                if (file.length() <= 1024) {
                    Log.e("Invalid Video", "Delete Video");
                } else if (file.toString().contains(".mp4")) {
                    // The ".mp4" test is a substring match on the full path.
                    paths.add(path);
                    // Sort then reverse keeps descending order; for example, inserting clip2.mp4
                    // into [clip1.mp4] gives [clip2.mp4, clip1.mp4].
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
        View rootview = layoutInflater.inflate(R.layout.fragment_cut, viewGroup, false);
        this.emptyText = rootview.findViewById(R.id.cut_video_text);
        // Without this clear, rescanning on a new view would append duplicates to the static list.
        paths.clear();
        // The folder is external storage, then the app name string, then MyApplication.cutFolder.
        scanFolder(new File(Environment.getExternalStorageDirectory() + File.separator + getActivity().getString(R.string.app_name) + File.separator + MyApplication.cutFolder + File.separator));
        this.videoList = rootview.findViewById(R.id.cut_video_mycreation);
        this.videoList.setHasFixedSize(true);
        this.videoList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // The adapter holds the static list object that confirmDelete later modifies.
        this.adapter = new CutAdapter(getActivity(), this, paths);
        this.videoList.setAdapter(this.adapter);
        // Runs once per view creation, based on how many files the scan accepted.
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
        // The position has to lie within paths, or get throws IndexOutOfBoundsException.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(paths.get(position))));
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    /**
     * Nothing is deleted until YES is tapped; position stays as passed in, even if the list
     * changes while the dialog is open.
     */
    @Override
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Are you sure you want delete this?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Example: with [c.mp4, b.mp4, a.mp4], position 0 deletes c.mp4 and the list
                // becomes [b.mp4, a.mp4].
                File file = new File(CutFragment.paths.get(position));
                if (file.exists() && !file.delete()) {
                    // A file that can't be deleted stays in the list.
                    return;
                }
                // Removed once the file is deleted or was missing. Following entries shift down
                // by one.
                CutFragment.paths.remove(position);
                CutFragment.this.adapter.notifyDataSetChanged();
                // Only a toast reports that the list is now empty.
                if (CutFragment.paths.size() == 0) {
                    Toast.makeText(CutFragment.this.getContext(), "No Video Found..", Toast.LENGTH_SHORT).show();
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
     * Delegates to the superclass with no other work.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }
}
