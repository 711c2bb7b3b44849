/*
 * Collects image files once, in onCreate, from the app's own picture folder and from MediaStore's
 * external images, drops duplicates, and sorts them newest first. ImageAdapter shows the list in a
 * grid. A tapped grid position indexes straight into the same list.
 */
package com.garderio.voiceping;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garderio.voiceping.comparator.LastModifiedFileComparator;
import com.garderio.voiceping.customview.SquareImageView;
import com.garderio.voiceping.helper.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of the device's images and the app's saved pictures, newest first. A tap returns the
 * picked path under "file_path"; the camera button returns "switch_to_camera".
 */
public class GalleryActivity extends BaseActivity {

    /**
     * Filled once before the adapter is set and not reloaded on resume; grid positions are indexes
     * into it.
     */
    private final List<File> mImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Runs before the adapter is attached, so the grid's first layout already has every image.
        loadImages();
        GridView grid = (GridView) findViewById(R.id.act_gallery_grid);
        grid.setAdapter(new ImageAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mImages directly, because the adapter serves that list in
                // order.
                setResult(RESULT_OK, new Intent().putExtra("file_path", mImages.get(position).getAbsolutePath()));
                finish();
            }
        });
        findViewById(R.id.act_gallery_btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("switch_to_camera", true));
                finish();
            }
        });
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setIsInCameraOrGallery(true);
    }

    private void loadImages() {
        // LinkedHashSet drops duplicate pictures. File equality compares path strings, so a saved
        // picture also listed by MediaStore merges only when both paths match exactly.
        Set<File> files = new LinkedHashSet<>();
        File[] saved = FileUtils.getVoicePingFolder(this).listFiles();
        // listFiles returns null when the folder is missing or unreadable.
        if (saved != null) {
            Collections.addAll(files, saved);
        }
        // Only the file-path column is requested; a null selection returns every image.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    // Rows without a path are skipped, as are paths whose file no longer exists.
                    continue;
                }
                File file = new File(path);
                if (file.exists()) {
                    files.add(file);
                }
            }
            cursor.close();
        }
        mImages.addAll(files);
        // The last-modified comparator is reversed, so the newest file comes first.
        Collections.sort(mImages, Collections.reverseOrder(LastModifiedFileComparator.LASTMODIFIED_COMPARATOR));
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps its scale type, so the scale type is set only on a new view.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new SquareImageView(GalleryActivity.this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            VoiceOverApplication.getInstance().getImageLoader()
                    .displayImage(Utils.createUriStringFromPath(mImages.get(position).getAbsolutePath()), view);
            return view;
        }
    }
}
