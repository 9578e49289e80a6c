/*
 * A test screen with three buttons. Upload shows a one-item context menu whose choice opens the
 * system content picker; the picked Uri comes back in onActivityResult under request code 1018, is
 * turned into a path, checked, and passed to the application's upload routine, whose listener logs
 * and toasts each outcome. Download fetches a fixed URL into the app's download path with AQuery.
 * Open hands the shared file field to Utils.openFile. That field starts as a fixed
 * external-storage path and is replaced by the download target as soon as Download is tapped.
 */
package com.solralix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.commontools.dLog;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.CameraUtil;
import com.solralix.utils.FileUploadListener;
import com.solralix.utils.Utils;

import java.io.File;

public class TestUploadFragment extends Fragment{

    AQuery mAquery;
    File file = null;

    /**
     * The bundle argument is ignored, so this behaves the same as the no-argument constructor.
     */
    public TestUploadFragment(Bundle bundle) {
    }

    public TestUploadFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout_* attributes are not
        // applied.
        View view = inflater.inflate(R.layout.test_upload_fragment,null);
        mAquery = new AQuery(view);
        mAquery.id(R.id.upload_file).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registering only around openContextMenu makes the menu open on this tap, and
                // unregistering right after keeps a later long press from opening it.
                registerForContextMenu(v);
                getActivity().openContextMenu(v);
                unregisterForContextMenu(v);
            }
        });
        mAquery.id(R.id.download_file).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = "http://media-test.example/xfan/f/93";
                // The field is reassigned before the download starts, so Open targets this path
                // even while the download is pending or after it fails.
                file = new File(Utils.getDownloadFilePath(SolralixSeoulApplication.app,"mid.xlsx"));
                mAquery.download(path, file, new AjaxCallback<File>() {
                    @Override
                    public void callback(String url, File object, AjaxStatus status) {
                        super.callback(url, object, status);
                        // Success is judged only by whether the returned file exists on disk, not
                        // by the status code.
                        if(object != null && object.exists()){
                            Toast.makeText(SolralixSeoulApplication.app,"下载完成",Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(SolralixSeoulApplication.app,"下载失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        mAquery.id(R.id.open_file).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens whatever file currently holds: the fixed path set in onCreateView until
                // Download has been tapped.
                Utils.openFile(getActivity(),file);
            }
        });

        // Initial target for Open, used until a download replaces it.
        file = new File("/storage/emulated/0/0元购商品筛选.docx");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the value onContextItemSelected switches on to launch the picker.
        menu.add(0,1,0,"从文件中选择");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case 1:
                Intent checkIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
                checkIntent.setType("*/*");
                checkIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(checkIntent,1018);
                break;

        }
        // True is returned for every item, so any selection is consumed here.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code is handled; other results are ignored after the super
        // call.
        if(requestCode == 1018){
            if(resultCode == Activity.RESULT_OK){
               final Uri uri = data.getData();
                // The content Uri is converted to a filesystem path so a File can be built and
                // checked.
                String filePath = CameraUtil.getPath(SolralixSeoulApplication.app,uri);
                File file = new File(filePath);
                // The file must exist and then pass Utils.filterUploadFile before it is uploaded;
                // each failing check shows a toast with the Uri.
                if(file.exists()){
                    if(Utils.filterUploadFile(filePath)){
                        // The task id and record mid are only logged; failure, completion and
                        // cancellation each show a long toast.
                        SolralixSeoulApplication.uploadFile(file,new FileUploadListener() {
                            @Override
                            public void onPostTaskId(String taskId) {
                                dLog.i("upload","upload taskId:"+taskId);
                            }

                            @Override
                            public void onPostUploadMid(String recordMid) {
                                dLog.i("upload","upload mid:"+recordMid);
                            }

                            @Override
                            public void onUploading(UploadTask uploadTask) {
                            }

                            @Override
                            public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
                                dLog.i("upload","upload fail:"+failReason.getMessage());
                                Toast.makeText(SolralixSeoulApplication.app,"上传失败:"+failReason.getMessage(),Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onUploadComplete(UploadTask uploadTask) {
                                dLog.i("upload","upload success");
                                Toast.makeText(SolralixSeoulApplication.app,"上传完成",Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onUploadCancelled(UploadTask uploadTask) {
                                Toast.makeText(SolralixSeoulApplication.app,"取消上传",Toast.LENGTH_LONG).show();
                            }
                        });
                    }else {
                        Toast.makeText(SolralixSeoulApplication.app,"不支持此文件类型"+uri.toString(),Toast.LENGTH_LONG).show();
                    }

                }else {
                    Toast.makeText(SolralixSeoulApplication.app,"文件不存在"+uri.toString(),Toast.LENGTH_LONG).show();
                }
            }else {
                // Any result other than RESULT_OK is reported to the user as a cancelled upload.
                Toast.makeText(SolralixSeoulApplication.app,"取消上传",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
