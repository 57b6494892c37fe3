/*
 * Shows the chat of the user's current problem on the server. onCreate wires the views, attaches a
 * StaffServiceP with this activity as its view, then asks the server for the current problem. Only
 * after that reply stores the problem id and game user id in SharedPfCS does the presenter load
 * the newest page and the inputs and score panel open. Pages come back through
 * onGetPreviousMsgList and are inserted above the shown messages, chained through oldestMsgId.
 * Sent messages come back through onSendMsgSuccess and are appended at the bottom. Picked pictures
 * are copied to the cache when needed and handed to the presenter to upload.
 */
package com.velvibex.cs.ui.staffservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.cs.R;
import com.velvibex.cs.repository.http.ApiClient;
import com.velvibex.cs.repository.http.Response;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.sdk.CSLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

/**
 * The customer-service chat screen: the conversation of the user's current problem, sending
 * text and pictures, scoring the answer and closing the problem.
 */
public class StaffServiceAct extends Activity implements IStaffServiceView {

    /**
     * Matched in onActivityResult to tell the picture picker's result apart from any other.
     */
    private static final int REQUEST_CODE_PICK_PIC = 1001;

    private StaffServiceP staffServiceP;

    private ScrollView sv_mts_cs_msgs;
    private LinearLayout ll_mts_cs_msgs;
    private TextView tv_mts_cs_load_more;
    private TextView tv_mts_cs_closed;
    private LinearLayout ll_mts_cs_score;
    private TextView tv_mts_cs_score_thanks;
    private EditText et_mts_cs_input;
    private Button btn_mts_cs_send;
    private Button btn_mts_cs_pic;
    private Button btn_mts_cs_close;
    private ImageView[] iv_mts_cs_stars;

    /** id of the oldest message shown: the next older page starts there. */
    private long oldestMsgId = 0L;
    /**
     * Set once the presenter reports that no older messages are left; after that
     * loadPreviousMsgList returns at once.
     */
    private boolean isFinalTop = false;
    /**
     * Star count chosen in the score panel, from 1 to 5, or 0 until a star is tapped; submit does
     * nothing while it is 0.
     */
    private int stars = 0;

    /**
     * Applies CSLib's language type to this screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The override has to wrap newBase before super.attachBaseContext, because the context
        // passed there is the one this activity's resources are read from.
        String languageType = CSLib.getInstance().getLanguageType();
        if (StringU.isNotNullOrEmpty(languageType)) {
            Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
            // Underscores become hyphens so a code such as "zh_TW" parses as the tag "zh-TW".
            configuration.setLocale(Locale.forLanguageTag(languageType.replace('_', '-')));
            newBase = newBase.createConfigurationContext(configuration);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mts_cs_staff_service_act);
        sv_mts_cs_msgs = findViewById(R.id.sv_mts_cs_msgs);
        ll_mts_cs_msgs = findViewById(R.id.ll_mts_cs_msgs);
        tv_mts_cs_load_more = findViewById(R.id.tv_mts_cs_load_more);
        tv_mts_cs_closed = findViewById(R.id.tv_mts_cs_closed);
        ll_mts_cs_score = findViewById(R.id.ll_mts_cs_score);
        tv_mts_cs_score_thanks = findViewById(R.id.tv_mts_cs_score_thanks);
        et_mts_cs_input = findViewById(R.id.et_mts_cs_input);
        btn_mts_cs_send = findViewById(R.id.btn_mts_cs_send);
        btn_mts_cs_pic = findViewById(R.id.btn_mts_cs_pic);
        btn_mts_cs_close = findViewById(R.id.btn_mts_cs_close);
        iv_mts_cs_stars = new ImageView[]{findViewById(R.id.iv_mts_cs_star_1), findViewById(R.id.iv_mts_cs_star_2),
                findViewById(R.id.iv_mts_cs_star_3), findViewById(R.id.iv_mts_cs_star_4), findViewById(R.id.iv_mts_cs_star_5)};
        // Listeners are set before staffServiceP exists; they read the field only when tapped, and
        // the inputs stay disabled until the problem is open.
        setViewsEvent();

        staffServiceP = new StaffServiceP();
        // The activity is passed both as the context and as the IStaffServiceView the presenter
        // calls back.
        staffServiceP.attach(this, this);
        openCurrentProblem();
    }

    private void setViewsEvent() {
        findViewById(R.id.btn_mts_cs_back).setOnClickListener(v -> finish());
        tv_mts_cs_load_more.setOnClickListener(v -> loadPreviousMsgList());
        // Reaching the top of the conversation loads the older page.
        sv_mts_cs_msgs.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            // Fires only on the move that reaches the top, e.g. a scroll from 40 to 0 loads once,
            // while further events at 0 (oldY 0) load nothing.
            if (y == 0 && oldY > 0) {
                loadPreviousMsgList();
            }
        });
        btn_mts_cs_send.setOnClickListener(v -> {
            String text = et_mts_cs_input.getText().toString().trim();
            // Blank or whitespace-only input sends nothing; the field is cleared only when the
            // presenter reports success.
            if (text.isEmpty()) {
                return;
            }
            staffServiceP.sendMsg(PMessage.TYPE_TEXT, text);
        });
        btn_mts_cs_pic.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_PICK_PIC);
        });
        for (int i = 0; i < iv_mts_cs_stars.length; i++) {
            // Index i is 0-based while the star count is 1-based, so the first star gives 1 and
            // the fifth gives 5.
            final int star = i + 1;
            iv_mts_cs_stars[i].setOnClickListener(v -> showStars(star));
        }
        findViewById(R.id.btn_mts_cs_score_submit).setOnClickListener(v -> {
            if (stars > 0) {
                staffServiceP.submitScore(stars);
            }
        });
        btn_mts_cs_close.setOnClickListener(v -> {
            // The close request is sent and the closed notice and disabled inputs are shown at
            // once, without waiting for the server's answer.
            staffServiceP.closeProblem(SharedPfCS.getInstance().getProblemId(this));
            tv_mts_cs_closed.setVisibility(View.VISIBLE);
            setInputsEnabled(false);
        });
        // Nothing can be sent, scored or closed until the current problem is open.
        setInputsEnabled(false);
    }

    /**
     * The score panel is not touched here; only typing, sending, picking a picture and closing are
     * switched.
     */
    private void setInputsEnabled(boolean enabled) {
        et_mts_cs_input.setEnabled(enabled);
        btn_mts_cs_send.setEnabled(enabled);
        btn_mts_cs_pic.setEnabled(enabled);
        btn_mts_cs_close.setEnabled(enabled);
    }

    /**
     * Finds or opens the user's current problem on the server and stores its id (every
     * StaffServiceP request reads it), then lets the presenter load the newest page and opens the
     * inputs and the score. When it fails the page only shows why.
     */
    private void openCurrentProblem() {
        ApiClient.getInstance().problemsCurrent(this, new OnResponse.OnResponseString(this) {
            @Override
            public void onFailure(int code, String errorMessage) {
                LogU.e("problemsCurrent request fail, code = " + code + " ; msg = " + errorMessage);
                // The reply can arrive after the screen has finished, so the error dialog is shown
                // only while the activity is still valid.
                if (ActivityU.isActivityValid(StaffServiceAct.this)) {
                    new MsgDialog(StaffServiceAct.this).show(getString(R.string.mts_cs_service_error));
                }
            }

            @Override
            public void onResponse(String rs) {
                if (!ActivityU.isActivityValid(StaffServiceAct.this)) {
                    return;
                }
                try {
                    Response<JsonElement> response = CSLib.GSON.fromJson(rs, new TypeToken<Response<JsonElement>>() {}.getType());
                    // A reply whose server code is not success shows the server's message and
                    // leaves the inputs disabled.
                    if (!response.isSuccess()) {
                        LogU.e("problemsCurrent request fail, code = " + response.getCode() + " ; msg = " + response.getMsg());
                        new MsgDialog(StaffServiceAct.this).show(response.getMsg());
                        return;
                    }
                    // A missing data object or a missing "problemId" or "gameUserId" field throws
                    // here and falls into the catch below, so the problem is not opened.
                    SharedPfCS.getInstance().setProblemId(StaffServiceAct.this, response.getData().getAsJsonObject().get("problemId").getAsLong());
                    SharedPfCS.getInstance().setGameUId(StaffServiceAct.this, response.getData().getAsJsonObject().get("gameUserId").getAsLong());
                } catch (Exception e) {
                    LogU.e("problemsCurrent json analysis error: " + e);
                    new MsgDialog(StaffServiceAct.this).show(getString(R.string.mts_cs_problem_msg_data_fail));
                    return;
                }
                // Runs only after both ids are stored, since the presenter's requests read them
                // from SharedPfCS.
                staffServiceP.load();
                setInputsEnabled(true);
                ll_mts_cs_score.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadPreviousMsgList() {
        // oldestMsgId stays 0 until the first page is shown; that newest page comes from
        // staffServiceP.load(), so an early scroll or tap does nothing.
        if (isFinalTop || oldestMsgId == 0L) {
            return;
        }
        staffServiceP.getPreviousMsgList(oldestMsgId);
    }

    private void showStars(int stars) {
        this.stars = stars;
        for (int i = 0; i < iv_mts_cs_stars.length; i++) {
            // With stars 3, indices 0, 1 and 2 show the lit drawable and 3 and 4 the unlit one.
            iv_mts_cs_stars[i].setImageResource(i < stars ? R.drawable.mts_cs_star_on : R.drawable.mts_cs_star_off);
        }
    }

    /**
     * The picked picture: a file:// Uri is used as it is, any other is copied to the cache dir.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a Uri are ignored.
        if (requestCode != REQUEST_CODE_PICK_PIC || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        File file;
        // A file Uri can be read as a path directly; any other Uri, such as a content Uri, is
        // copied to a file through the content resolver.
        if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
        } else {
            // The timestamp gives each pick its own cache file.
            file = new File(getCacheDir(), "mts_cs_pic_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // Copies until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (IOException | RuntimeException e) {
                LogU.e("read picked picture fail: " + e);
                new MsgDialog(this).show(getString(R.string.mts_cs_problem_create_upload_pic_fail));
                return;
            }
        }
        staffServiceP.upLoadAndSendImgMsg(file);
    }

    @Override
    public void onMsgListIsFinalTop() {
        isFinalTop = true;
        tv_mts_cs_load_more.setText(R.string.mts_cs_no_more_msg);
    }

    @Override
    public void onGetPreviousMsgList(long queryAfterMessageId, int pageSize, List<PMessage> list) {
        // A late reply for a page already shown is dropped.
        if (queryAfterMessageId != oldestMsgId || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // index 0 is the "load more" header
            ll_mts_cs_msgs.addView(msgView(list.get(i)), 1 + i);
        }
        // list.get(0) is the oldest of the page, so the next request asks for messages before it.
        oldestMsgId = list.get(0).getId();
        // Only the first, newest page jumps to the bottom; older pages leave the scroll position
        // as it is.
        if (queryAfterMessageId == 0L) {
            scrollToBottom();
        }
    }

    @Override
    public void onSendMsgSuccess(PMessage pMessage) {
        // The input is cleared only for non-image messages, so text typed while a picture uploads
        // is kept.
        if (pMessage.getT() != PMessage.TYPE_IMAGE) {
            et_mts_cs_input.setText("");
        }
        ll_mts_cs_msgs.addView(msgView(pMessage));
        scrollToBottom();
    }

    @Override
    public void onScoreSuccess(int stars) {
        ll_mts_cs_score.setVisibility(View.GONE);
        // The thanks string takes the star count as its format argument.
        tv_mts_cs_score_thanks.setText(getString(R.string.mts_cs_score_thanks, stars));
        tv_mts_cs_score_thanks.setVisibility(View.VISIBLE);
    }

    private void scrollToBottom() {
        // Posting defers the scroll until the views just added have been laid out; scrolling right
        // away would stop short of them.
        sv_mts_cs_msgs.post(() -> sv_mts_cs_msgs.fullScroll(View.FOCUS_DOWN));
    }

    private View msgView(PMessage pMessage) {
        View item = getLayoutInflater().inflate(R.layout.mts_cs_msg_item, ll_mts_cs_msgs, false);
        ((LinearLayout) item).setGravity(pMessage.isFromStaff() ? Gravity.START : Gravity.END);
        TextView tv_mts_cs_msg = item.findViewById(R.id.tv_mts_cs_msg);
        tv_mts_cs_msg.setBackgroundResource(pMessage.isFromStaff() ? R.drawable.mts_cs_msg_staff_bg : R.drawable.mts_cs_msg_me_bg);
        String who = getString(pMessage.isFromStaff() ? R.string.mts_cs_msg_from_staff : R.string.mts_cs_msg_from_me);
        if (pMessage.getT() == PMessage.TYPE_IMAGE) {
            tv_mts_cs_msg.setText(who + getString(R.string.mts_cs_msg_picture));
            ImageView iv_mts_cs_msg_pic = item.findViewById(R.id.iv_mts_cs_msg_pic);
            iv_mts_cs_msg_pic.setVisibility(View.VISIBLE);
            // For a picture message the body holds the picture's URL, which is fetched in the
            // background.
            loadPicture(pMessage.getM(), iv_mts_cs_msg_pic);
        } else {
            tv_mts_cs_msg.setText(who + pMessage.getM());
        }
        return item;
    }

    private void loadPicture(String url, ImageView imageView) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a URL it cannot parse or
            // that is not http or https; such a picture is only logged.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            LogU.e("bad picture url: " + url);
            return;
        }
        ApiClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogU.e("load picture fail: " + url + " ; " + e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // try-with-resources closes the response and its body on every path out of this
                // block.
                try (okhttp3.Response r = response) {
                    byte[] bytes = r.body().bytes();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // OkHttp runs this callback off the main thread, so decoding happens here and
                    // only setting the bitmap is posted, skipped when decoding failed or the
                    // activity is gone.
                    runOnUiThread(() -> {
                        if (bitmap != null && ActivityU.isActivityValid(StaffServiceAct.this)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Lets the presenter release its upload before the activity goes away.
        staffServiceP.releaseUpLoad();
        super.onDestroy();
    }
}
