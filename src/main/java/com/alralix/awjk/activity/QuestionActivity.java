/*
 * Lets the user write a short question, attach up to three pictures from the camera or gallery,
 * and submit it. It goes out either as a new question for a chosen illness category and family
 * member, or as a follow-up tied to a question, video or doctor passed in the starting intent.
 * onCreate reads the intent and wires the views, then init fills the two pickers from lists cached
 * in MyGlobal, fetching them first through ServerConnection when they are empty. Pictures come
 * back through onActivityResult, which turns photoUri into a file path and stores it in the first
 * free of three slots. toSendQ checks the input and starts ServerConnection in mode 3, which
 * shrinks the pictures, uploads on a background thread, and then returns a result or moves on to
 * the question list.
 */
package com.alralix.awjk.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.entity.Ill;
import com.alralix.awjk.entity.Member;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.ImgUtil;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class QuestionActivity extends PublicActivity {
    // 调用相机拍照和图片库的请求码
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    /**
     * Distinct from the camera code so onActivityResult can tell the gallery, whose Uri must be
     * read from the returned Intent, from the camera, which reuses photoUri.
     */
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

    private RelativeLayout rlChooseSort,
            rlChooseMember;
    private EditText etDes;
    private Button buttonSelectPic,
            buttonPic,
            buttonC,
            buttonSendQ;
    private ImageView ivSelectPic1,
            ivSelectPic2,
            ivSelectPic3;
    private RelativeLayout rlSelect1,
            rlSelect2,
            rlSelect3;
    private ImageView ivDel1,
            ivDel2,
            ivDel3;
    /**
     * Panel offering camera or gallery; the select button shows it and any tap inside hides it.
     */
    private LinearLayout llToGetPic;
    private TextView tvIllSort,
            tvMemberName;


    /**
     * Both stay null for a new question; either one being set makes the screen a follow-up and
     * skips the pickers.
     */
    private String qID = null;
    private String videoID = null;
    /**
     * When non-empty, tags the submission as source 3 with this doctor as fromID.
     */
    private String doctorID;
    /**
     * picPath is scratch for the latest chosen file; picPath1 to picPath3 are the three slots,
     * null meaning empty, and they decide both the thumbnails shown and which files are uploaded.
     */
    private String picPath,
            picPath1,
            picPath2,
            picPath3;
    /**
     * Size limit handed to ImgUtil.getZoomImage when each picture is shrunk before upload.
     */
    private int maxSize = 1000;
    /**
     * Shared between launching the camera or gallery and onActivityResult: the camera path sets it
     * before launch, the gallery path from the returned Intent.
     */
    private Uri photoUri;
    /**
     * Index into ills and members, and equally into MyGlobal.arrayIll and MyGlobal.arrayMember,
     * because the name arrays are built from those lists in the same order.
     */
    private int currentIllPosition = 0,
            currentMemPosition = 0;
    /**
     * Null until the matching list has been loaded; toSendQ refuses a new question while either is
     * null.
     */
    private String[] ills,
            members;
    /**
     * Starts as an empty string rather than null so initIllSort can call equals on it when no
     * illID extra was passed.
     */
    private String getIllID = "";
    /**
     * Written on the UI thread by toSendQ before ServerConnection starts, then read by
     * doInBackground.
     */
    private String content = "";

    private String saveSDPath = "awjk/upload/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        setTitle(getString(R.string.q_title));

        // Extras are copied only when present, so absent ones keep their field defaults.
        Intent intent = getIntent();
        if (intent.getStringExtra("doctorID") != null) {
            doctorID = intent.getStringExtra("doctorID");
        }
        if (intent.getStringExtra("illID") != null) {
            getIllID = intent.getStringExtra("illID");
        }
        if (intent.getStringExtra("qID") != null) {
            qID = intent.getStringExtra("qID");
        }
        if (intent.getStringExtra("videoID") != null) {
            videoID = intent.getStringExtra("videoID");
        }
        rlChooseSort = (RelativeLayout) findViewById(R.id.rlChooseSort);
        rlChooseMember = (RelativeLayout) findViewById(R.id.rlChooseMember);
        etDes = (EditText) findViewById(R.id.etDes);
        buttonSelectPic = (Button) findViewById(R.id.buttonSelectPic);
        buttonPic = (Button) findViewById(R.id.buttonPic);
        buttonC = (Button) findViewById(R.id.buttonC);
        buttonSendQ = (Button) findViewById(R.id.buttonSendQ);
        buttonSelectPic.setOnClickListener(this);
        buttonPic.setOnClickListener(this);
        buttonC.setOnClickListener(this);
        buttonSendQ.setOnClickListener(this);

        llToGetPic = (LinearLayout) findViewById(R.id.llToGetPic);
        llToGetPic.setOnClickListener(this);

        tvIllSort = (TextView) findViewById(R.id.tvIllSort);
        tvMemberName = (TextView) findViewById(R.id.tvMemberName);
        tvIllSort.setOnClickListener(this);
        tvMemberName.setOnClickListener(this);

        ivSelectPic1 = (ImageView) findViewById(R.id.ivSelectPic1);
        ivSelectPic2 = (ImageView) findViewById(R.id.ivSelectPic2);
        ivSelectPic3 = (ImageView) findViewById(R.id.ivSelectPic3);
        rlSelect1 = (RelativeLayout) findViewById(R.id.rlSelect1);
        rlSelect2 = (RelativeLayout) findViewById(R.id.rlSelect2);
        rlSelect3 = (RelativeLayout) findViewById(R.id.rlSelect3);
        ivDel1 = (ImageView) findViewById(R.id.ivDel1);
        ivDel2 = (ImageView) findViewById(R.id.ivDel2);
        ivDel3 = (ImageView) findViewById(R.id.ivDel3);
        ivDel1.setOnClickListener(this);
        ivDel2.setOnClickListener(this);
        ivDel3.setOnClickListener(this);

        // init runs last because it may write to tvIllSort and tvMemberName, which are looked up
        // above.
        init();
    }

    /**
     * For a new question each list is either shown from the MyGlobal cache or fetched; the fetch's
     * onPostExecute calls initIllSort or initMenber, so both paths end in the same setup.
     */
    private void init() {
        if (videoID == null && qID == null) {
            if (MyGlobal.arrayIll.size() == 0) {
                new ServerConnection(1).execute();
            } else {
                initIllSort();
            }
            if (MyGlobal.arrayMember.size() == 0) {
                new ServerConnection(2).execute();
            } else {
                initMenber();
            }
        }
        // Follow-ups get no pickers; ills and members stay null, which toSendQ accepts only in
        // this case.
        if (qID != null || videoID != null) {
            rlChooseSort.setVisibility(View.GONE);
            rlChooseMember.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the display names in list order and selects the entry whose id equals getIllID; with
     * several matches the last wins, with none the position keeps its prior value, 0 at first.
     * Example: ids a, b, c and getIllID b give position 1 and show the second name.
     */
    private void initIllSort() {
        ArrayList<Ill> arrayIll = MyGlobal.arrayIll;
        int size = arrayIll.size();
        if (size != 0) {
            ills = new String[size];
            for (int i = 0; i < size; i++) {
                Ill ill = arrayIll.get(i);
                ills[i] = ill.getName();
                if (getIllID.equals(ill.getId())) {
                    currentIllPosition = i;
                }
            }
            tvIllSort.setText(ills[currentIllPosition]);
        }
    }

    /**
     * Like initIllSort, but the starting selection comes from MyGlobal.currentMemberPosition
     * instead of matching an id.
     */
    private void initMenber() {
        ArrayList<Member> arrayMenber = MyGlobal.arrayMember;
        int size = arrayMenber.size();
        if (size != 0) {
            members = new String[size];
            for (int i = 0; i < size; i++) {
                Member m = arrayMenber.get(i);
                members[i] = m.getName();
            }
            currentMemPosition = MyGlobal.currentMemberPosition;
            tvMemberName.setText(members[currentMemPosition]);
        }
    }

    /**
     * Every case except a full picture list falls through to super.onClick; that case's early
     * return skips it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llToGetPic:
                llToGetPic.setVisibility(View.GONE);
                break;
            case R.id.buttonPic:
                pickPhoto();
                llToGetPic.setVisibility(View.GONE);
                break;
            case R.id.buttonC:
                takePhoto();
                llToGetPic.setVisibility(View.GONE);
                break;
            // With all three slots full the panel stays closed; once one slot, say picPath2, is
            // cleared, the next picture fills slot 2.
            case R.id.buttonSelectPic:
                if (picPath1 != null && picPath2 != null && picPath3 != null) {
                    Toast.makeText(this, "一次最多上传3张图片，请删除一张", Toast.LENGTH_LONG).show();
                    return;
                }
                llToGetPic.setVisibility(View.VISIBLE);
                break;
            // Clearing the path and thumbnail frees the slot for the next picture and leaves it
            // out of the upload.
            case R.id.ivDel1:
                picPath1 = null;
                rlSelect1.setVisibility(View.GONE);
                ivSelectPic1.setImageBitmap(null);
                break;
            case R.id.ivDel2:
                picPath2 = null;
                rlSelect2.setVisibility(View.GONE);
                ivSelectPic2.setImageBitmap(null);
                break;
            case R.id.ivDel3:
                picPath3 = null;
                rlSelect3.setVisibility(View.GONE);
                ivSelectPic3.setImageBitmap(null);
                break;
            // The dialog opens on the current selection, and its listener in mode 2 stores the
            // tapped index.
            case R.id.tvMemberName:
                AlertDialog adMem = new AlertDialog.Builder(this)
                        .setTitle("选择家庭成员")
                        .setSingleChoiceItems(members, currentMemPosition, new RecallTypesRadioOnClick(2)).create();
                adMem.show();
                break;
            case R.id.tvIllSort:
                AlertDialog adIll = new AlertDialog.Builder(this)
                        .setTitle("选择疾病类别")
                        .setSingleChoiceItems(ills, currentIllPosition, new RecallTypesRadioOnClick(1)).create();
                adIll.show();
                break;
            case R.id.buttonSendQ:
                toSendQ();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Listener shared by both picker dialogs: flag 1 updates the illness choice, flag 2 the member
     * choice, and arg1 is the index tapped; the dialog is dismissed first so one tap both chooses
     * and closes.
     */
    class RecallTypesRadioOnClick implements DialogInterface.OnClickListener {

        private int flag = 1;

        public RecallTypesRadioOnClick(int flag) {
            this.flag = flag;
        }

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            arg0.dismiss();
            switch (flag) {
                case 1:
                    currentIllPosition = arg1;
                    tvIllSort.setText(ills[currentIllPosition]);
                    break;
                case 2:
                    currentMemPosition = arg1;
                    tvMemberName.setText(members[currentMemPosition]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On success the image's Uri is turned into a file path through the MediaStore DATA column;
     * the path is checked against the slots and placed in the first free one.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only the gallery returns its Uri in the Intent; a camera result reuses photoUri from
            // takePhoto or from the saved state.
            if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
                if (data == null) {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }
                photoUri = data.getData();
                if (photoUri == null) {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            String[] pojo = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
            picPath = null;
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
                picPath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                // The cursor comes from managedQuery; this code closes it itself only below
                // ICE_CREAM_SANDWICH.
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor.close();
                }
            }
            // A picture with no file path can't be uploaded.
            if (picPath == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
            Bitmap bmp = null;
            try {
                // A file already in a slot is rejected so the same picture is not attached twice.
                if (picPath.equals(picPath1) || picPath.equals(picPath2) || picPath.equals(picPath3)) {
                    Toast.makeText(this, "已经选择了该图片", Toast.LENGTH_LONG).show();
                    return;
                }
                // 将路径变成bitmap格式
                // The 55x55 bitmap is only the on-screen thumbnail. The upload reads picPathN
                // again and scales it separately in ServerConnection.
                bmp = ImgUtil.zoomBitmap(getContentResolver(), photoUri, 55, 55);
                // Slots fill in order 1, 2, 3, taking the first null one; if none is null the
                // thumbnail is dropped and no path is kept.
                if (picPath1 == null) {
                    rlSelect1.setVisibility(View.VISIBLE);
                    ivSelectPic1.setImageBitmap(null);
                    ivSelectPic1.setImageBitmap(bmp);
                    picPath1 = picPath;
                } else if (picPath2 == null) {
                    rlSelect2.setVisibility(View.VISIBLE);
                    ivSelectPic2.setImageBitmap(null);
                    ivSelectPic2.setImageBitmap(bmp);
                    picPath2 = picPath;
                } else if (picPath3 == null) {
                    rlSelect3.setVisibility(View.VISIBLE);
                    ivSelectPic3.setImageBitmap(null);
                    ivSelectPic3.setImageBitmap(bmp);
                    picPath3 = picPath;
                }
            } catch (IOException e1) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                e1.printStackTrace();
            }
            // Reached only after every check passes; each early return above skips it.
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
            // The camera was cancelled: its empty entry goes.
            getContentResolver().delete(photoUri, null, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this screen; its photo is found again through photoUri.
        outState.putParcelable("photoUri", photoUri);
    }

    /**
     * Restores photoUri so a camera result delivered to a recreated activity can still find its
     * picture.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoUri = savedInstanceState.getParcelable("photoUri");
    }

    //调用相机拍照功能
    private void takePhoto() {
        if (this.isHasSdcard()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定调用相机拍照后照片的储存路径
            ContentValues values = new ContentValues();
            photoUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
        } else {
            Toast.makeText(this, "内存卡不存在",
                    Toast.LENGTH_LONG).show();
        }
    }

    // 选择图片库图片    
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
    }

    // 判断手机是否有SD卡。    
    public boolean isHasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // 发送问题
    private void toSendQ() {
        content = etDes.getText().toString().trim();
        if (content == null || content.length() == 0) {
            Toast.makeText(this, "请填写简要的描述", Toast.LENGTH_LONG).show();
        } else {
            if (qID == null && videoID == null) {
                if (ills == null || members == null) {
                    Toast.makeText(this, "请选择疾病分类或者成员", Toast.LENGTH_LONG).show();
                    return;
                }
                if (ills.length == 0 || members.length == 0) {
                    Toast.makeText(this, "无法获取相关数据", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            new ServerConnection(3).execute();
        }
    }

    /**
     * Runs one network job chosen by flag: 1 loads the illness list, 2 the members, 3 submits the
     * question. The loads fill MyGlobal, and onPostExecute then builds the matching picker.
     */
    class ServerConnection extends AsyncTask<Void, Void, String[]> {

        /**
         * Starts true and turns false only when the switch in doInBackground finishes without
         * throwing, so any failure shows msg.
         */
        private boolean isError = true;
        private String msg = "未知错误";
        private int flag = 1;

        public ServerConnection(int flag) {
            this.flag = flag;
        }

        @Override
        protected void onPreExecute() {
            // Only the submission shows the wait indicator, but onPostExecute clears it in every
            // mode.
            if (flag == 3) {
                showWait(true);
            }
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                switch (flag) {
                    case 1:// 疾病分类
                        MyGlobal.netService.getIllList(1);
                        break;
                    case 2:// 成员
                        MyGlobal.netService.getMenber();
                        break;
                    case 3:// 提交问题
                        // Length 3 so each index matches its slot; an empty slot leaves a null
                        // entry.
                        File[] files = new File[3];
                        String newFilePath;
                        if (picPath1 != null && picPath1.length() > 0) {
                            // Each picture is shrunk under maxSize into saveSDPath with a name
                            // starting with its slot digit and a dot, so the three copies differ;
                            // the shrunk copy, not the original, is uploaded.
                            newFilePath = ImgUtil.getZoomImage(maxSize, picPath1, saveSDPath, "1." + MyUtil.getLastFileName(new File(picPath1)));
                            files[0] = new File(newFilePath);
                        }
                        if (picPath2 != null && picPath2.length() > 0) {
                            newFilePath = ImgUtil.getZoomImage(maxSize, picPath2, saveSDPath, "2." + MyUtil.getLastFileName(new File(picPath2)));
                            files[1] = new File(newFilePath);
                        }
                        if (picPath3 != null && picPath3.length() > 0) {
                            newFilePath = ImgUtil.getZoomImage(maxSize, picPath3, saveSDPath, "3." + MyUtil.getLastFileName(new File(picPath3)));
                            files[2] = new File(newFilePath);
                        }
                        String illID = null;
                        // illID follows the illness picker whenever the list is cached, even for a
                        // follow-up; otherwise it is null.
                        if (MyGlobal.arrayIll.size() != 0) {
                            illID = MyGlobal.arrayIll.get(currentIllPosition).getId();
                        }
                        // The defaults are source "1" with the ill as fromID. A doctorID switches
                        // to "3". Otherwise a qID switches to "4". When both are present, doctorID
                        // takes precedence. A new question goes out for the chosen member.
                        String qaFrom = "1";
                        String fromID = illID;
                        String userID = MyGlobal.lu.getId();
                        if (doctorID != null && doctorID.length() > 0) {
                            qaFrom = "3";
                            fromID = doctorID;
                        } else if (qID != null) {
                            qaFrom = "4";
                            fromID = qID;
                        }
                        // Example: with only a qID, qaFrom is 4 and fromID is that qID, so userID
                        // stays the logged-in id from MyGlobal.lu; with a doctorID instead it
                        // becomes the member at currentMemPosition.
                        if (!qaFrom.equals("4") && MyGlobal.arrayMember.size() != 0) {
                            userID = MyGlobal.arrayMember.get(currentMemPosition).getId();
                        }
                        // A video question sends only the video id, the text and the files.
                        if (videoID != null) {
                            MyGlobal.netService.subQuestionForVideo(videoID, content, files);
                        } else {
                            MyGlobal.netService.subQuestion(userID, qaFrom, fromID, illID, content, files);
                        }
                        break;
                    default:
                        break;
                }
                isError = false;
            } catch (IOException e) {
                isError = true;
                msg = e.getMessage();
                e.printStackTrace();
            } catch (JSONException e) {
                isError = true;
                msg = e.getMessage();
                e.printStackTrace();
            } catch (MyException e) {
                isError = true;
                msg = e.getMessage();
                e.printStackTrace();
            } catch (Exception e) {
                isError = true;
                msg = e.getMessage();
                e.printStackTrace();
            }
            // The result is always null; the outcome travels through isError and msg.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            showWait(false);
            if (isError) {
                Toast.makeText(QuestionActivity.this, msg, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent();
                switch (flag) {
                    case 1:// 疾病分类
                        initIllSort();
                        break;
                    case 2:// 成员
                        initMenber();
                        break;
                    case 3:// 提交问题
                        Toast.makeText(QuestionActivity.this, "提交问题成功", Toast.LENGTH_LONG).show();
                        // qID is tested before videoID, so a follow-up carrying both returns
                        // result code 1 with flag 2; a video question alone returns 11, and a new
                        // question opens QuestionListActivity with type 1 instead.
                        if (qID != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("flag", "2");
                            intent.putExtras(bundle);
                            setResult(1, intent);
                            finish();
                        } else if (videoID != null) {
                            setResult(11, intent);
                            finish();
                        } else {
                            intent.putExtra("type", "1");
                            intent.setClass(QuestionActivity.this, QuestionListActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    default:
                        break;
                }
                super.onPostExecute(result);
            }
        }
    }
}
