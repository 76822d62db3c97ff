/*
 * Lets the user edit their nickname and, when the incoming cid is "-1", replace their avatar. The
 * avatar path runs as follows: the avatar button opens showSelectDialog, which picks from the
 * gallery (request 1) or the camera (request 2, through takePhoto and possibly a permission
 * request 100 first). onActivityResult then hands the image to startCrop, and the uCrop result is
 * decoded, rounded and shown on avatarButton, which sets iconChanged. On submit, default-cid users
 * send multipart parts through uploadFormData, and others send key-value pairs through
 * postNickname. Both success paths post "eb_load_user_info" on EventBus and finish the activity.
 */
package com.torteren.location.ui.UserCenter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.torteren.location.base.BaseActivity;
import com.torteren.location.model.MessageEvent;
import com.torteren.location.util.HttpUtil;
import com.torteren.location.util.ApiClient;
import com.radara.location.R;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsParams;
import unnamed.DialogUtil;
import unnamed.HttpCallback;
import unnamed.ImageUtil;
import unnamed.PermissionHelper;

public class NickNameActivity extends BaseActivity {
    public Uri cropImageUri;//裁图的uri
    public File cropImageFile;//裁图文件
    public Uri takenImageUri;//相机拍照的uri,输出给相机
    public File takenImageFile;//相机拍照的文件
    public String takePhotoName = "photo_temp.jpg";//相机拍照暂存文件的名字
    public String cropPhotoName = "photo_temp_crop.jpg";//裁图暂存文件的名字
    public ImageButton avatarButton;//头像按钮
    public EditText nicknameEdit;//昵称输入框
    public Button submitButton;//提交按钮
    /**
     * Reset to false before a crop is decoded and set true only after the rounded image is shown,
     * so a failed decode leaves it false. The submit handler reads it to decide whether an image
     * part is sent.
     */
    public boolean iconChanged=false;//是不是修改了头像
    /**
     * Derived in onCreate from cid equal to "-1". It decides both whether the avatar is clickable
     * and which submit format is used.
     */
    public boolean isDefaultCid=false;//是不是默认cid
    /**
     * Passed whole to PermissionHelper and to requestPermissions under request code 100.
     * onRequestPermissionsResult inspects only the first result, so CAMERA must stay at index 0.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.INTERNET
    };


    /**
     * 记录截图和相机拍摄的照片是否存在
     */

    public final void delPhoto(){
        // Each check only writes a log entry when the temp file is present; the files themselves
        // are not touched here.
        if (cropImageFile != null && cropImageFile.exists()) { // 如果文件存在
            Log.e(this.getClass().getSimpleName(), "删除截图");
        }
        if(takenImageFile!=null && takenImageFile.exists()){
            Log.e(this.getClass().getSimpleName(), "删除相机拍照照片");
        }

    }
    public final Bitmap getBitmapFromUri(Uri imageuri) {
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(imageuri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * 错误回调
     */
    public final void cropError(Throwable cropError){
        // uCrop supplies a Throwable on a failed crop; its message is shown long. With no
        // Throwable, a generic crop-error string is shown briefly instead.
        if (cropError != null) {
            Toast.makeText(NickNameActivity.this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(NickNameActivity.this, getString(R.string.photo_crop_err), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * 绑定数据到界面
     */
    public final void bindData2Page(String iconUrl,String nickName){
        //1 加载用户头像
        if(TextUtils.isEmpty(iconUrl)){
            //如果未获取到，加载默认头像
            avatarButton.setImageResource(R.drawable.ic_head_place2);
        }else{
            // Glide loads asynchronously and is bound to this activity's lifecycle, so the
            // placeholder-free button may stay blank until the download finishes.
            Glide.with(this).load(iconUrl).into(avatarButton);//显示头像图片
        }
        //2 加载用户昵称
        nicknameEdit= findViewById(R.id.edtTxt_nickname);
        // A null or empty nickname leaves the field with whatever text the layout gives it.
        if (!TextUtils.isEmpty(nickName)) {
            nicknameEdit.setText(nickName);
        }

    }
    /**
     * 更新用户头像和昵称
     */
    public final void uploadFormData(Context appContext,String nickname,List<HttpUtil.FormPart> formParts) throws UnsupportedEncodingException {
        // This map is sent empty; the nickname and the optional icon travel only as the multipart
        // parts built by the submit handler.
        Map<String, String> params = new HashMap<String, String>();
        //1 显示加载进度窗
        loadingDialog = DialogUtil.showLoading(NickNameActivity.this, getString(R.string.loading));
        //2 上传表单数据

        ApiClient.uploadAvatar(appContext, params, formParts, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                //3 成功，隐藏对话框
                DialogUtil.dismiss(loadingDialog);
                //4 修改成功，发消息通知刷新用户信息
                EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
                // Finishes only after the refresh event is posted, so listeners reload user info
                // while this screen closes.
                NickNameActivity.this.finish();
            }

            @Override
            public void onFailure(int statusCode, String error_msg, String response) {
                //3 失败，隐藏对话框，弹出提示
                DialogUtil.dismiss(loadingDialog);
                // Concatenating with "" makes a null response log as the text "null" instead of
                // passing null to the logger.
                Log.e("postFormDataAvatar:", response + "");
                Toast.makeText(NickNameActivity.this, error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 更新用户昵称
     */
    public final void postNickname(String frid,String nickname) {
        //1 显示加载进度窗
        loadingDialog = DialogUtil.showLoading(this, getString(R.string.loading));
        //2 昵称单独修改时，只用普通键值对

        Map<String, String> params = new HashMap<String, String>();
        // The "frid" key receives the cid read from the launch extras in onCreate.
        params.put("frid", frid);
        params.put("name", nickname);
        String url="https://service.example/api/v3/center/nickname";
        // Sent as plain form key-value pairs, with no image, because only default-cid users may
        // change the avatar.
        ApiClient.postForm(this, url, params, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                //3 成功，隐藏对话框
                DialogUtil.dismiss(loadingDialog);
                //4 修改昵称成功，发消息通知刷新用户信息
                EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
                NickNameActivity.this.finish();
            }

            @Override
            public void onFailure(int statusCode, String error_msg, String response) {
                //3 失败，隐藏对话框，弹出提示
                DialogUtil.dismiss(loadingDialog);
                Toast.makeText(NickNameActivity.this, error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示选择图片来源（相册或相机）的对话框
     */
    public final void showSelectDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.select);
        // The array order fixes the meaning of which in the click handler: 0 is the gallery and 1
        // is the camera.
        final String[] items = {getString(R.string.photo), getString(R.string.camera)};
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //which的值指哪个被点击了
                if(which==0) { //相册
                    //相册的对话框
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // The result returns to onActivityResult case 1 with the picked image uri in
                    // the intent data.
                    startActivityForResult(intent, 1);
                    dialog.dismiss();
                }
                if(which==1){ //照相
                    //申请相机权限、存储权限、网络权限相关，可以再调用拍照方法
                    if (new PermissionHelper(NickNameActivity.this).shouldRequest(PERMISSIONS)) {
                        // The outcome arrives in onRequestPermissionsResult under the same code
                        // 100, which starts takePhoto if the camera was granted.
                        ActivityCompat.requestPermissions(NickNameActivity.this, PERMISSIONS, 100);
                    } else {
                        // Every permission is already held, so the camera starts immediately.
                        takePhoto();
                    }
                    dialog.dismiss();
                }

            }
        });
        builder.create().show();

    }
    /**
     * 开始裁图
     */
    public final void startCrop(Uri source, int width, int height) {
        //裁图选项
        UCrop.Options options = new UCrop.Options();
        //设置裁图输出路径
        cropImageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/temp/" + cropPhotoName);//裁图文件
        // The temp subfolder under the app's pictures directory may not exist yet, and uCrop needs
        // it to write its output.
        if(!cropImageFile.getParentFile().exists()) {
            cropImageFile.getParentFile().mkdirs();// 创建文件夹
        }
        //设置裁图输出uri
        cropImageUri = Uri.fromFile(cropImageFile);

        // The source is either a gallery content uri or the camera's file uri. The output is
        // always the same fixed crop file, so each crop overwrites the previous one.
        UCrop uCrop = UCrop.of(source, cropImageUri);
        // A 1:1 ratio combined with the 200x200 limit passed by both callers gives a square result
        // of at most 200 px per side.
        uCrop.withAspectRatio(1, 1);
        uCrop.withMaxResultSize(width,height);

        ///----------------Start uCrop option settings------------------
        options.setAllowedGestures(UCropActivity.ALL, UCropActivity.NONE, UCropActivity.ALL);//允许的手势
        options.setToolbarTitle(getString(R.string.crop_photo_title));//裁图标题
        options.setCropGridStrokeWidth(2);
        options.setMaxScaleMultiplier(10.0F);//最大缩放倍数
        options.setShowCropGrid(false);
        // The circular dim layer previews the round shape that the avatar receives after cropping.
        options.setCircleDimmedLayer(true);
        options.setShowCropFrame(false);

         //----------------End uCrop option settings-----------------------


        //--------Start uCrop color-------
        options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
        // ARGB colour with alpha AA, which gives a semi-transparent black outside the crop area.
        options.setDimmedLayerColor(Color.parseColor("#AA000000"));
        options.setToolbarColor(Color.parseColor("#000000"));
        options.setStatusBarColor(Color.parseColor("#000000"));
        options.setCropGridColor(Color.parseColor("#ffffff"));
        options.setCropFrameColor(Color.parseColor("#ffffff"));
        //---------End uCrop color----------


        uCrop.withOptions(options);//uCrop的options
        // The crop result comes back to onActivityResult under UCrop.REQUEST_CROP.
        uCrop.start(NickNameActivity.this);//启动裁图页面


    }
    /**
     * 拍照
     */
    public final void takePhoto(){

        Intent intent;
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //设置相机拍照输出路径
        takenImageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/temp/" + takePhotoName);//相机拍照照片
        // The camera app writes into this folder, so the folder must exist before the intent is
        // sent.
        if(!takenImageFile.getParentFile().exists()) {
            takenImageFile.getParentFile().mkdirs();// 创建文件夹
        }


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            takenImageUri =  Uri.fromFile(takenImageFile);
        } else {			///如果在Android7.0以上,使用FileProvider获取Uri
            takenImageUri = FileProvider.getUriForFile(NickNameActivity.this, getApplicationContext().getPackageName() + ".fileprovider", takenImageFile);
        }

        Log.e(this.getClass().getSimpleName(), "takePhoto3: "+takenImageUri);
        // With EXTRA_OUTPUT set, the camera writes the full image to this uri and returns no image
        // in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, takenImageUri);  //将拍取的照片保存到指定URI
        //添加uri读写权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Without these grants, the camera app could not write through the FileProvider uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//输出文件的权限
        // The result is handled by onActivityResult case 2.
        startActivityForResult(intent, 2);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //数据处理
        if(requestCode==100&&resultCode==1){
            this.finish();
        }
        switch (requestCode) {
            case 1://相册里面取
                if (resultCode == RESULT_OK) {
                    // This is the uri of the picked image, passed straight to uCrop as the crop
                    // source.
                    Uri uri = data.getData();
                    startCrop(uri,200,200);
                }
                break;
            case 2://相机拍照
                // The camera result intent carries no image, so the uri stored by takePhoto is
                // used, or the one rebuilt in onCreate after recreation.
                if (resultCode== RESULT_OK) {
                    // This is null when the activity was recreated and the temp photo file was not
                    // found.
                    if(takenImageUri!=null) {
                        Log.e(this.getClass().getSimpleName(), "onActivityResult: " + takenImageUri.toString());
                        startCrop(takenImageUri,200,200);
                    }
                    else{
                        Log.e(this.getClass().getSimpleName(), "onActivityResult: imageUri_take为null");
                        Toast.makeText(getBaseContext(), getString(R.string.photo_take_err), Toast.LENGTH_SHORT).show();
                    }

                  }else{
                    Log.e(this.getClass().getSimpleName(), "onActivityResult:resultCode不是ok="+resultCode);
                    // A cancelled capture also ends here, because any result other than RESULT_OK
                    // is treated as a failure.
                    Toast.makeText(getBaseContext(), getString(R.string.photo_take_err)+"err", Toast.LENGTH_SHORT).show();
                }
                break;
            case UCrop.REQUEST_CROP: //截图结束
                if (resultCode==RESULT_OK) {
                    try {
                        //--设置裁好的头像到界面--
                        if(cropImageUri!=null) {
                            //1 先重置修改标志
                            iconChanged = false;
                            //2 获取截好的图片
                            Bitmap bitmap = getBitmapFromUri(cropImageUri);
                            // If decoding returned null, this throws and the catch below swallows
                            // it, leaving iconChanged false.
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            //3 实例化圆图drawable
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(),bitmap);
                            drawable.getPaint().setAntiAlias(true);
                            // A radius of at least half the longest side makes the drawable fully
                            // round; for a 200x200 crop the radius is 200.
                            drawable.setCornerRadius(Math.max(width,height));
                            //4 转为bitmap显示在界面上
                            Bitmap roundBitmap= ImageUtil.roundBitmap(ImageUtil.toBitmap(drawable),45);
                            // The button now holds the rounded bitmap, and the submit handler
                            // later reads it back from here.
                            avatarButton.setImageBitmap(roundBitmap);
                            //5 如果修改了头像,设置修改标志位
                            iconChanged = true;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Reached after every successful crop result, whether or not decoding worked.
                    delPhoto();
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    // A failed crop comes back under request code 69 with this result code.
                    cropError(UCrop.getError(data));
                    delPhoto();
                }

                break;
            case UCrop.RESULT_ERROR://错误信息
                if(resultCode==RESULT_OK) {
                    cropError(UCrop.getError(data));
                }
                delPhoto();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, which is CAMERA given the order of PERMISSIONS.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name);
        //页面重建
        if(savedInstanceState!=null){
            // The camera app can push this activity out of memory, which loses the uri fields.
            // Because the photo name is fixed, the uri is rebuilt from the file so that case 2 can
            // still crop it.
            takenImageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/temp/" + takePhotoName);//相机拍照照片
            if(!takenImageFile.getParentFile().exists()) {
                takenImageFile.getParentFile().mkdirs();// 创建文件夹
            }
            // The uri is restored only if a photo was actually written. Otherwise takenImageUri
            // stays null and case 2 shows the error toast.
            if(takenImageFile.exists()){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    takenImageUri =  Uri.fromFile(takenImageFile);
                } else {			///如果在Android7.0以上,使用FileProvider获取Uri
                    takenImageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", takenImageFile);
                }
                Log.e("imageUri_take: ", "恢复imageUri_take");
            }else{
                Log.e("imageUri_take: ", "file_take不存在");
            }

        }


        ///获取布局文件控件
        ImageButton back=findViewById(R.id.imgBtn_back);
        ///返回按钮点击事件监听
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NickNameActivity.this.finish();
            }
        });

        ///修改头像按钮
        avatarButton=findViewById(R.id.imgBtn_headicon);

        Bundle ex = getIntent().getExtras();
        // The launch intent is expected to carry "cid", "iconUrl" and "nickName" extras; "-1"
        // marks the default cid.
        String cid = ex.getString("cid");
        //1 判断cid是否是默认cid
        isDefaultCid=cid.equals("-1");
        //2 获取头像信息，昵称信息
        String iconUrl=ex.getString("iconUrl");
        String nickName=ex.getString("nickName");


        //4 如果是默认cid,设置头像按钮点击事件-点击弹出选择对话框
        if(isDefaultCid) {
            // Only default-cid users get a click listener, so for everyone else the avatar is
            // display-only.
            avatarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSelectDialog();
                }
            });
        }
        //5 绑定数据到界面
        Context appContext=getApplicationContext();//传入应用context
        // This also looks up nicknameEdit, which the submit handler depends on.
        bindData2Page(iconUrl,nickName);
        //6 设置提交按钮
        submitButton= findViewById(R.id.btn_set);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //1 友盟上报nickname
                MobclickAgent.onEventObject(NickNameActivity.this,"ad_nick_name", AnalyticsParams.forEvent("ad_nick_name"));
                //2 从输入框中拿到nickname
                String nickname=nicknameEdit.getText().toString();
                // A new list is built on every tap, so parts from an earlier attempt are never
                // resent.
                ArrayList<HttpUtil.FormPart> formParts ;
                try {
                    //3 根据是否默认cid选择不同的提交格式
                    if(isDefaultCid){ //默认cid，采用带image表单格式
                        //4 准备数据
                        formParts=new ArrayList<>();
                        // Only true after a successful crop. Otherwise no image part is added and
                        // the server keeps the current avatar.
                        if(iconChanged){//更换头像
                            //4.1 获取用户新设置的头像
                            Bitmap roundBitmap = ImageUtil.toBitmap(avatarButton.getDrawable());
                            ImageUtil imageUtil = new ImageUtil();
                            //4.2 压缩为PNG字节
                            byte[] image_byte = imageUtil.compress(roundBitmap,Bitmap.CompressFormat.PNG);
                            // Builds the image part with content type image/png, form field "icon"
                            // and file name "icon.png".
                            HttpUtil.FormPart imagePart=new HttpUtil.FormPart("image/png","icon","icon.png",image_byte);
                            formParts.add(imagePart);
                        }
                        //5 无论是否更换头像，都需要设置nickname，注意字符编码
                        HttpUtil.FormPart nicknamePart = new HttpUtil.FormPart("text/plain","nickname","",nickname.getBytes("utf-8"));
                        // The nickname part is always present, so the form carries one part, or
                        // two when the avatar changed.
                        formParts.add(nicknamePart);

                        //6 上传表单
                        uploadFormData(appContext,nickname,formParts);
                    }else{  //如果不是默认cid采用普通键值对格式
                        //7 只需要提交cid和nickname
                        postNickname(cid,nickname);

                    }
                } catch (UnsupportedEncodingException e) {
                    // The exception comes from getBytes and uploadFormData's signature. Java
                    // requires every platform to support UTF-8, so it is not expected at runtime.
                    e.printStackTrace();
                }


            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // No extra state is saved; onCreate instead relies on the fixed temp photo name to restore
        // the camera uri.
        super.onSaveInstanceState(bundle);
    }


}
