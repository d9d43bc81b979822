package com.sollenex.android.common.multiImageSelector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.sollenex.android.common.camera.CameraSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lets the user choose pictures with the system's picker (and the camera when allowed), copies
 * them into the app's cache and answers with their paths in "select_result"; cancelled when
 * nothing was chosen.
 */
public class MultiImageSelectorActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("camera_file");
            cameraFile = path == null ? null : new File(path);
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        boolean multi = getIntent().getIntExtra(MultiImageSelector.EXTRA_SELECT_MODE, MultiImageSelector.MODE_MULTI) == MultiImageSelector.MODE_MULTI;
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi && getIntent().getIntExtra(MultiImageSelector.EXTRA_SELECT_COUNT, 1) > 1);
        Intent chooser = Intent.createChooser(pick, null);
        if (getIntent().getBooleanExtra(MultiImageSelector.EXTRA_SHOW_CAMERA, false)) {
            CameraSetting setting = getIntent().getParcelableExtra(MultiImageSelector.EXTRA_CAMERA_SETTING);
            cameraFile = setting != null && setting.getFilePath() != null ? new File(setting.getFilePath())
                    : new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, setting != null && setting.getFilePath() != null ? Uri.fromFile(cameraFile)
                    : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        }
        startActivityForResult(chooser, REQUEST_PICK);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            int max = getIntent().getIntExtra(MultiImageSelector.EXTRA_SELECT_COUNT, 1);
            if (data != null && data.getClipData() != null) {
                ClipData clip = data.getClipData();
                for (int i = 0; i < clip.getItemCount() && paths.size() < max; i++) {
                    addCopy(clip.getItemAt(i).getUri(), paths);
                }
            } else if (data != null && data.getData() != null) {
                addCopy(data.getData(), paths);
            } else if (cameraFile != null && cameraFile.exists()) {
                paths.add(cameraFile.getPath());
            }
        }
        // The pictures chosen before stay first; the new ones fill the rest of the allowed count.
        ArrayList<String> chosen = getIntent().getStringArrayListExtra(MultiImageSelector.EXTRA_DEFAULT_SELECTED_LIST);
        if (!paths.isEmpty() && chosen != null) {
            paths.addAll(0, chosen);
            int max = getIntent().getIntExtra(MultiImageSelector.EXTRA_SELECT_COUNT, 1);
            while (paths.size() > max) {
                paths.remove(paths.size() - 1);
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, paths));
        }
        finish();
    }

    /** A file path is taken as it is; other content is copied into the cache first. */
    private void addCopy(Uri uri, ArrayList<String> paths) {
        if ("file".equals(uri.getScheme())) {
            if (!isPrivate(uri.getPath())) {
                paths.add(uri.getPath());
            }
            return;
        }
        String name = uri.getLastPathSegment() == null ? "image" : uri.getLastPathSegment().replaceAll("[^A-Za-z0-9._-]", "_");
        File target = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + name + (name.contains(".") ? "" : ".jpg"));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            paths.add(target.getPath());
        } catch (Exception e) {
            target.delete();
        }
    }

    private boolean isPrivate(String path) {
        try {
            String dir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            String file = path == null ? null : new File(path).getCanonicalPath();
            return file == null || (file.startsWith(dir) && (cameraFile == null || !file.equals(cameraFile.getCanonicalPath())));
        } catch (IOException e) {
            return true;
        }
    }
}
