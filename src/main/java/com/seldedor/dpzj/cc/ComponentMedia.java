package com.seldedor.dpzj.cc;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体组件: PhotoCC 用系统选择器选最多 maxNum 张图片, 结果 photos 为可读的文件路径 (取消时为空)
 */
public class ComponentMedia implements IComponent, IMainThread {
    @Override
    public String getName() {
        return "ComponentMedia";
    }

    @Override
    public boolean onCall(CC cc) {
        if (!"PhotoCC".equals(cc.getActionName())) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("unknown Action"));
            // false because the result is already sent. The true below means the result comes
            // later from the fragment.
            return false;
        }
        Bundle args = new Bundle();
        args.putString("callId", cc.getCallId());
        // maxNum must be present in the params as an Integer.
        args.putInt("maxNum", (Integer) cc.getParams().get("maxNum"));
        PickPhotoFragment fragment = new PickPhotoFragment();
        fragment.setArguments(args);
        ((FragmentActivity) cc.getContext()).getSupportFragmentManager().beginTransaction()
                .add(fragment, "PickPhotoFragment").commitNow();
        return true;
    }

    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        // Every action runs on the main thread, which fragment transactions need.
        return true;
    }

    public static class PickPhotoFragment extends Fragment {
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // After re-creation the picker is already open. Starting it again would show a second
            // one.
            if (savedInstanceState == null) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getArguments().getInt("maxNum") > 1);
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            List<String> photos = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Uri> uris = new ArrayList<>();
                ClipData clipData = data.getClipData();
                // A multi-pick answer comes as ClipData. getData is read only when there is no
                // ClipData.
                for (int i = 0; clipData != null && i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
                if (clipData == null && data.getData() != null) {
                    uris.add(data.getData());
                }
                // Extra picks are dropped: with five chosen and maxNum 3, the first three are
                // kept.
                for (Uri uri : uris.subList(0, Math.min(uris.size(), getArguments().getInt("maxNum")))) {
                    try {
                        photos.add(copyToCache(getContext(), uri));
                    } catch (IOException e) {
                        // A picture that fails to copy is skipped, so photos can be shorter than
                        // the pick.
                        e.printStackTrace();
                    }
                }
            }
            // Allows state loss because the result can arrive after the activity has saved its
            // state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Sent on every outcome. A cancel gives an empty list, never no answer.
            CC.sendCCResult(getArguments().getString("callId"), CCResult.success("photos", photos));
        }

        /** 选择器给的是 content Uri, 复制成保留扩展名的文件 */
        private static String copyToCache(Context context, Uri uri) throws IOException {
            String type = context.getContentResolver().getType(uri);
            String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
                    : MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // nanoTime keeps names apart across calls. The extension comes from the MIME type,
            // e.g. image/png gives png.
            File file = new File(context.getCacheDir(), "photo_" + System.nanoTime() + "." + extension);
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
            return file.getAbsolutePath();
        }
    }
}
