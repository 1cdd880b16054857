/*
 * initData loads every image path and its time from the media store into two lists that share
 * indexes. The grid shows them behind an optional camera tile that shifts every position by one. A
 * tap either finishes at once (camera or single mode) or toggles the picture in selected and
 * refreshes the commit button and the grid. Every way out with a result goes through
 * finishWithResult, which returns the selected paths only when there is at least one. Without
 * extras, the camera tile is hidden, the maximum is 9 and the mode is MODE_MULTI.
 */
package com.norbeza.pickup.album;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbeza.pickup.R;
import com.norbeza.pickup.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks pictures from the device's media store, newest first, optionally behind a camera tile.
 * Returns RESULT_OK with "select_result" (the chosen paths); back returns RESULT_CANCELED.
 */
public class MultiImageSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * These are the values of the "select_count_mode" extra.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 1;

    private boolean showCamera;
    private int maxCount;
    private int mode;
    /**
     * paths.get(i) and times.get(i) describe the same picture, because initData fills both lists
     * in one loop.
     */
    public ArrayList<String> paths = new ArrayList<>();
    private ArrayList<Long> times = new ArrayList<>();
    /**
     * Holds paths in tap order and is returned in that order.
     */
    private ArrayList<String> selected = new ArrayList<>();
    /**
     * The camera's output file, kept so onActivityResult can check and return it.
     */
    private File tmpFile;

    private GridView grid;
    private Button commit;
    private ImageAdapter adapter;

    @Override
    protected int getLayoudId() {
        return R.layout.activity_multi_image_selector;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra("show_camera", false);
        maxCount = intent.getIntExtra("max_select_count", 9);
        mode = intent.getIntExtra("select_count_mode", MODE_MULTI);
        // Only the file path (DATA) and DATE_ADDED are read, newest first. A null cursor leaves
        // both lists empty, so the grid shows at most the camera tile.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA and column 1 is DATE_ADDED, following the order of the
                // projection.
                paths.add(cursor.getString(0));
                // DATE_ADDED is in seconds.
                times.add(cursor.getLong(1) * 1000);
            }
            cursor.close();
        }
    }

    @Override
    public String getTitleString() {
        return getString(R.string.picture_multi_image);
    }

    @Override
    public void initView() {
        grid = (GridView) findViewById(R.id.grid);
        commit = (Button) findViewById(R.id.commit);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // The button is hidden in single mode, since there the first tap already returns.
        commit.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Starts disabled, showing 0 selected of maxCount (0 of 9 with the defaults).
        updateCommit();
    }

    private void updateCommit() {
        commit.setEnabled(!selected.isEmpty());
        commit.setText(getString(R.string.multi_image_done, selected.size(), maxCount));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The camera tile is always position 0 when it is shown.
        if (showCamera && position == 0) {
            requestPermission(CAMERA_PERMISSIONS, REQUEST_CODE_CAMERA_PERMISSION);
            return;
        }
        // With the camera tile, grid position 3 maps to paths.get(2). Without it, the position is
        // the index.
        String path = paths.get(showCamera ? position - 1 : position);
        if (mode == MODE_SINGLE) {
            selected.add(path);
            finishWithResult();
            return;
        }
        // A tap on a selected picture always deselects it, even at the limit. With maxCount 9 and
        // 9 selected, a new picture only shows the toast, while a selected one drops the count to
        // 8.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            ToastUtils.showShort(getString(R.string.multi_image_max, maxCount));
            return;
        } else {
            selected.add(path);
        }
        updateCommit();
        // Redraws the check boxes so that they match selected.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // A new temporary file is made for each shot.
            tmpFile = FileUtils.createTmpFile(this);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
            // Without a camera app nothing starts and the grid stays open.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // tmpFile.isFile catches a camera that reports success without writing the file. The photo
        // is added to whatever is already selected.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && tmpFile != null && tmpFile.isFile()) {
            selected.add(tmpFile.getAbsolutePath());
            finishWithResult();
        }
    }

    private void finishWithResult() {
        // With nothing selected the activity stays open.
        if (selected.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra item for the camera tile when it is shown.
            return paths.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so each branch below must set the image, the date and the check box
            // again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_multi_image, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            TextView date = (TextView) convertView.findViewById(R.id.date);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
            if (showCamera && position == 0) {
                // Cancelling any pending load keeps a picture from a recycled row from filling in
                // the camera tile later.
                ImageLoader.getInstance().cancelDisplayTask(image);
                image.setImageDrawable(null);
                date.setText(R.string.str_take_photo);
                check.setVisibility(View.GONE);
                return convertView;
            }
            int index = showCamera ? position - 1 : position;
            ImageLoader.getInstance().displayImage("file://" + paths.get(index), image);
            date.setText(TimeUtils.formatPhotoDate(times.get(index)));
            check.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
            // The check state is read from selected on every bind, so reused rows do not keep an
            // old state.
            check.setChecked(selected.contains(paths.get(index)));
            return convertView;
        }
    }
}
