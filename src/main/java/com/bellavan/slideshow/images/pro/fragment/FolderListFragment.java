/*
 * Walks external storage depth-first when its activity is created and collects image paths for
 * each folder that directly holds them. It shows one row per such folder, with the folder's name
 * and image count, through the folder_row string. Rows and folderImages share indexes, so a tapped
 * position picks the matching group. That group's paths are joined with commas into the result
 * intent's data, and then the host activity finishes.
 */
package com.bellavan.slideshow.images.pro.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellavan.slideshow.images.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists each folder in external storage that holds images, with how many. A tap returns that
 * folder's image paths to the settings screen.
 */
public class FolderListFragment extends ListFragment {

    /**
     * One non-empty list per folder, in the order the walk finishes folders: subfolders are added
     * before their parent, and sibling folders follow sorted name order.
     */
    private final List<List<String>> folderImages = new ArrayList<List<String>>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findImageFolders(Environment.getExternalStorageDirectory());
        List<String> rows = new ArrayList<String>();
        for (List<String> images : folderImages) {
            // get(0) always exists because only non-empty groups are stored. The first image's
            // parent gives the folder name, so two images in Pictures/Trip make the row "Trip
            // (2)".
            rows.add(getString(R.string.folder_row,
                    new File(images.get(0)).getParentFile().getName(), images.size()));
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, rows));
    }

    private void findImageFolders(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for an unreadable folder or for a path that is not a directory, and
        // that branch then ends quietly.
        if (files == null) return;
        // Sorting by name makes both the folder order and the image order within a folder stable,
        // so a.jpg is stored before b.png.
        Arrays.sort(files);
        List<String> images = new ArrayList<String>();
        for (File file : files) {
            // Subfolders are searched first so nested folders are listed on their own. The
            // extension test runs on the whole lowercased name, so "A.JPG" counts and "notes.txt"
            // does not.
            if (file.isDirectory()) {
                findImageFolders(file);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                images.add(file.getAbsolutePath());
            }
        }
        if (!images.isEmpty()) folderImages.add(images);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Utility.convertStringToList splits this string back into the paths.
        Intent result = new Intent();
        result.setData(Uri.parse(TextUtils.join(",", folderImages.get(position))));
        // RESULT_OK with this intent is what the settings screen receives. Leaving with back
        // instead keeps the default RESULT_CANCELED, as FolderListTest checks.
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }
}
