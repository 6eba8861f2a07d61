/*
 * Lists the app's saved .mp4 files from the compress output folder in a one-column grid and
 * handles share and delete requests from CompressAdapter. onCreateView clears the shared static
 * path list, rescans the folder with scanFolder, and gives that same list to the adapter.
 * confirmDelete later removes entries from that list and then notifies the adapter. Because
 * shareItem and confirmDelete look up files by adapter position, the list's order and the
 * adapter's order must stay the same.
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

import adapters.CompressAdapter;
import syrenia.videoeditor.R;
import syrenia.videoeditor.appmanager.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CompressFragment extends android.support.v4.app.Fragment implements CompressAdapter.Listener {
    /**
     * Static, so it is shared across instances; it holds absolute path strings in descending
     * order.
     */
    public static ArrayList<String> paths = new ArrayList();
    CompressAdapter adapter;
    private TextView emptyText;
    RecyclerView videoList;

    /**
     * Appends to paths without clearing it. A null listing, which happens when the folder does not
     * exist or cannot be read, only prints a message.
     */
    private void scanFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            // Iterates from the end of the listing; the result does not depend on this, since
            // sorting follows each add.
            for (int i = files.length - 1; i >= 0; i--) {
                String path = files[i].toString();
                File file = new File(path);
                Log.d("" + file.length(), "" + file.length());
                // Files of 1 KB or less are treated as broken and skipped
                if (file.length() <= 1024) {
                    Log.e("Invalid Video", "Delete Video");
                } else if (file.toString().contains(".mp4")) {
                    // Matches ".mp4" anywhere in the path, not only as the extension.
                    paths.add(path);
                    // Re-sorts the whole list on each add and then reverses it, so for example
                    // z.mp4, a.mp4 and m.mp4 end up as [z.mp4, m.mp4, a.mp4].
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
        View rootview = layoutInflater.inflate(R.layout.fragment_compress, viewGroup, false);
        this.emptyText = rootview.findViewById(R.id.compress_video_text);
        // Must come before the scan, or a recreated view would show each file twice.
        paths.clear();
        // The folder is external storage, then the app name string, then
        // MyApplication.compressFolder.
        scanFolder(new File(Environment.getExternalStorageDirectory() + File.separator + getActivity().getString(R.string.app_name) + File.separator + MyApplication.compressFolder + File.separator));
        this.videoList = rootview.findViewById(R.id.compress_video_mycreation);
        this.videoList.setHasFixedSize(true);
        // A span count of 1 makes the grid a single column.
        this.videoList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // The adapter shares the static list object, so changes made by confirmDelete show up
        // after notifyDataSetChanged.
        this.adapter = new CompressAdapter(getActivity(), this, paths);
        this.videoList.setAdapter(this.adapter);
        // Decided only at view creation; an empty list here shows the placeholder text.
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
        // The position must be a valid index into paths, or get throws.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(paths.get(position))));
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    /**
     * The delete runs only on YES, and it uses the position captured when the dialog was opened.
     */
    @Override
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Are you sure you want delete this?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Example: with [c.mp4, b.mp4, a.mp4], position 2 deletes a.mp4 and leaves [c.mp4,
                // b.mp4].
                File file = new File(CompressFragment.paths.get(position));
                if (file.exists() && !file.delete()) {
                    // A file that can't be deleted stays in the list.
                    return;
                }
                // Entries after it move down one index.
                CompressFragment.paths.remove(position);
                CompressFragment.this.adapter.notifyDataSetChanged();
                // A toast reports an empty list; the view visibility set in onCreateView is left
                // as it is.
                if (CompressFragment.paths.size() == 0) {
                    Toast.makeText(CompressFragment.this.getContext(), "No Video Found..", Toast.LENGTH_SHORT).show();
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
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }
}
