/*
 * Shows one question's detail screen: a header with its classification, date, text, image and
 * follow-up items, a pull-to-refresh list of answers, and a bottom bar for posting a further
 * follow-up with text, a photo and a recorded sound clip. getData fetches the question and
 * rebuilds the header and list through showListData; it runs when the views are ready, on
 * pull-to-refresh, after a successful send and after caina. Recording goes through one MediaHelper
 * plus the state field, which startmp3 and setStateMP3 cycle and clearmp3 and setHightMP3 reset to
 * ISSTOP. Answer audio shares a single Player field across all rows.
 */
package com.dratevio.jietiwuyou.controls.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.QuestionDescriptionDataModel;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.CameraViewActivity;
import com.dratevio.jietiwuyou.controls.actionbar.ActionBarControlFragment;
import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.dratevio.jietiwuyou.datamodels.QuestionModel;
import com.dratevio.jietiwuyou.helpers.ImageViewActivity_;
import com.dratevio.jietiwuyou.models.AskDetailModel;
import com.dratevio.jietiwuyou.mp3.MediaHelper;
import com.dratevio.jietiwuyou.mp3.Player;
import com.dratevio.jietiwuyou.unti.DateUtil;
import com.dratevio.jietiwuyou.unti.PLOG;
import com.dratevio.jietiwuyou.unti.PreferenceUtils;
import com.dratevio.jietiwuyou.unti.WPAllWindowHelper;
import com.dratevio.jietiwuyou.unti.alluntils.StringUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

@EActivity(R.layout.activity_home_description)
public class HomeDescriptionActivity extends CameraViewActivity {
    private final static int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    /**
     * Extra keys read in viewDidLoad: the question id drives every request, the classify text
     * fills the header, and the owner's user id decides whether answers offer the adopt action.
     */
    public static final String KEY_QUESTION_ID = "key_question_id";
    public static final String KEY_CLASSIFY = "key_classify";
    public static final String KEY_QUESTION_USER_ID = "key_question_user_id";
    private TextView mClassfityView;
    private TextView mDateView;
    private TextView mContentView;
    private TextView mAmountView;
    private ImageView mQuestionImg;
    private LinearLayout mReplenishLayout;
    private String mQuestionId;
    private View footView;
    private ActionBarControlFragment mActionBarControlFragment;
    @ViewById(R.id.et_data)
    public EditText etData;
    @ViewById(R.id.iv_infie)
    public ImageView ivInfie;
    @ViewById(R.id.bt_photo)
    public Button btPhoto;
    @ViewById(R.id.rl_bottom)
    public RelativeLayout rlBottom;
    @ViewById(R.id.rl_mp3)
    public RelativeLayout rlMp3;
    @ViewById(R.id.tv_timer)
    public TextView tvTimer;
    @ViewById(R.id.iv_stop)
    public ImageView ivStop;
    @ViewById(R.id.iv_mp3_back_room)
    public ImageView ivMp3BackRoom;
    @ViewById(R.id.list_description)
    public PullToRefreshListView listView;
    /**
     * Seconds elapsed in the current recording, written by the MediaHelper listener; iv_play
     * refuses to start once it reaches 180.
     */
    private long timeCount = 0;
    private final static int PHOTO_REQUEST_CUT = 3;
    private Button record, stop;
    private static float recodeTime = 0.0f;
    private File soundFile;
    String FileName = "";
    /**
     * Recording state, one of ISPALY, ISPAUSE or ISSTOP; startmp3 reads it to choose between
     * starting and pausing.
     */
    private int state;
    private final static int ISPALY = 1;
    private final static int ISPAUSE = 2;
    private final static int ISSTOP = 3;
    /**
     * Path of the attached photo, set by result and sent by bt_question_send; it is cleared after
     * a successful send.
     */
    private String photoPath = "";
    private String annex="";
    /**
     * The 180 matches the timeCount bound that iv_play checks before recording.
     */
    private final MediaHelper mediaHelper = new MediaHelper(180);
    /**
     * Static, so a newer instance of this screen replaces it in onCreate; it is started on
     * ivMp3BackRoom while recording and cancelled by clearmp3.
     */
    public static Animation recordingAnimation;
    /**
     * Question owner's user id from the intent; showListData compares it with the stored "uid"
     * preference, so it must be present because equals is called on it.
     */
    private String id="0";
    /**
     * Only one answer clip plays at a time: startMedia stops or pauses this player before making
     * another, and it is nulled on completion and in onDestroy.
     */
    private Player player;

    /**
     * Cached by setHightMP3; in its nonzero branch a null value marks the first toggle, which
     * opens the panel.
     */
    RelativeLayout.LayoutParams layoutParams = null;

    /**
     * One handler serves all these ids; ids without a case below fall through to default.
     */
    @Click({R.id.rl_photo_back, R.id.rl_mp3_back, R.id.ask_detail_head_img,R.id.bt_question_send, R.id.iv_play, R.id.iv_stop,
            R.id.bt_show_action_sheet, R.id.bt_start_mp3, R.id.bt_stop_mp3, R.id.bt_test_nomar})
    public void click(View v) {
        switch (v.getId()) {
            // Collapsing the panel to height 0 also stops any recording through setHightMP3.
            case R.id.rl_photo_back:
                setHightMP3(false, 0);
                etData.clearFocus();
                if (state != ISSTOP)
                    clearmp3();
                // A visible ivInfie means a photo is already attached, so the tap previews it;
                // otherwise the inherited action sheet lets the user pick one, which comes back
                // through result.
                if (ivInfie.getVisibility() != View.GONE) {
                    Intent intent = new Intent(this, ImageViewActivity_.class);
                    intent.putExtra("photoPath", photoPath);
                    startActivity(intent);
                } else
                showActionSheet();
                break;
            // A nonzero height makes setHightMP3 toggle the panel between 120dp and 0; the
            // keyboard is hidden so it does not cover the panel.
            case R.id.rl_mp3_back:
                etData.clearFocus();
                setHightMP3(false, 1);
                WPAllWindowHelper.endKeyBoard(this);
                break;
            // The header image opens in the viewer in "download" mode with the question's own
            // image URL.
            case R.id.ask_detail_head_img:
                Intent intent=new Intent(this,ImageViewActivity_.class);
                intent.putExtra("welType","download");
                intent.putExtra("photoPath", annex);
                startActivity(intent);
                break;
            case R.id.bt_question_send:
                // A missing photo file has length 0, so typedFile becomes null and no image part
                // is sent.
                File file=new File(photoPath);
                PLOG.kLog().e("file"+file.length());
                TypedFile typedFile =  new TypedFile("image/jpeg", file);
                if (typedFile.length()<=0)
                    typedFile=null;
                TypedFile sound=null;
                // The recorder is stopped first, so a recording still running is the one that
                // gets attached; with nothing running, the clip stopped earlier stays.
                File stopped = soundFile;
                clearmp3();
                if (soundFile==null)
                    soundFile = stopped;
                // The clip is sent as "sound/amr"; when no clip exists the request carries a null
                // sound.
                if (soundFile!=null) {
                    sound=  new TypedFile("sound/amr", soundFile);
                    clearmp3();
                }
                // Posts the follow-up with user id, text, optional image, question id and optional
                // sound.
                WPRetrofitManager.builder().getQuestionModel().addOnceMoreQuestion(UserInfoControl.getInstance(getApplicationContext()).getUserId(),
                        etData.getText().toString(),typedFile,mQuestionId,sound,new MyCallBack<QuestionModel>() {
                    @Override
                    public void success(QuestionModel questionModel, Response response) {
                        // Code "1" means the request succeeded. On success the question is
                        // reloaded so the new follow-up appears, and the input box and the photo
                        // are cleared.
                        if ("1".equals(questionModel.head.code)){
                            getData();
                            etData.setText("");
                            etData.clearFocus();
                            photoPath = "";
                            ivInfie.setVisibility(View.GONE);
                            btPhoto.setBackgroundResource(R.drawable.button_answer_camera_sele);
                        }else showToast(questionModel.head.msg);
                    }
                });
                break;
            // At 180 seconds or more no new recording starts and stop is disabled; below that stop
            // is enabled and startmp3 starts, pauses or resumes.
            case R.id.iv_play:
                if (timeCount >= 180) {
                    v.setBackgroundResource(R.drawable.send_mp3);
                    ivStop.setClickable(false);
                    ivStop.setSelected(false);
                } else {
                    ivStop.setClickable(true);
                    ivStop.setSelected(true);
                    startmp3(v);
                }
                break;
            // The stop button's selected flag marks that a recording exists, and only then does a
            // tap stop it.
            case R.id.iv_stop:
                if (v.isSelected()) {
                    v.setSelected(true);
                    clearmp3();
                } else v.setSelected(false);
                break;
            // The remaining ids only show a toast, and only when a recorded file exists on disk.
            default:
                if (soundFile != null && soundFile.exists()) {
                    showToast("停止录音");
                }
                break;
        }
    }

    /**
     * 停止录音
     */
    public void clearmp3() {
        // The file MediaHelper returns on stop becomes soundFile, which the send path attaches;
        // resetting state to ISSTOP makes the next startmp3 begin a fresh recording.
        soundFile = mediaHelper.stop();
        state = ISSTOP;
        if (recordingAnimation != null)
            recordingAnimation.cancel();
        ivMp3BackRoom.clearAnimation();
        ivMp3BackRoom.setImageDrawable(getResources().getDrawable(R.drawable.image_vip_state_finish));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The state starts at ISSTOP so the first play tap starts recording rather than pausing.
        super.onCreate(savedInstanceState);
        state = ISSTOP;
        recordingAnimation = AnimationUtils.loadAnimation(this,
                R.anim.loading_animation);
        // A linear interpolator keeps the recording animation at a steady speed across each cycle.
        recordingAnimation.setInterpolator(new LinearInterpolator());
        // Paired with the unregister in onDestroy; until then every posted event reaches
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * With an Object parameter this subscriber receives every event on the main thread and ignores
     * its content; it only checks whether the attached photo file still exists and, if not, drops
     * the attachment indicator and restores the camera icon.
     */
    public void onEventMainThread(Object o) {
        File file = new File(photoPath);
        if (!file.exists()) {
            ivInfie.setVisibility(View.GONE);
            btPhoto.setBackgroundResource(R.drawable.button_answer_camera_sele);
        }
    }

    @AfterViews
    public void viewDidLoad() {
        // Header and footer are inflated without a parent; the footer is the empty-state view that
        // getData shows when there are no answers.
        View headView = getLayoutInflater().inflate(R.layout.ask_detail_head_view, null);
        footView = getLayoutInflater().inflate(R.layout.ask_detail_empty_layout, null);

        mClassfityView = (TextView) headView.findViewById(R.id.ask_detail_head_class);
        mDateView = (TextView) headView.findViewById(R.id.ask_detail_head_date);
        mAmountView = (TextView) headView.findViewById(R.id.ask_detail_head_status);
        mContentView = (TextView) headView.findViewById(R.id.ask_detail_head_title);
        mQuestionImg = (ImageView) headView.findViewById(R.id.ask_detail_head_img);
        mReplenishLayout = (LinearLayout) headView.findViewById(R.id.question_replenish_layout);
        // The header is added before any adapter is set, since older ListView versions reject
        // addHeaderView after setAdapter.
        listView.getRefreshableView().addHeaderView(headView);
        mClassfityView.setText(getIntent().getStringExtra(KEY_CLASSIFY));
        // The question id must be read before getData runs below, since every request sends it.
        mQuestionId = getIntent().getStringExtra(KEY_QUESTION_ID);
        id=getIntent().getStringExtra(KEY_QUESTION_USER_ID);
        // Each pull calls getData, whose success callback ends the refresh indicator.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        listView.getRefreshableView().addFooterView(footView);
        getData();
        // Tapping an answer hides the keyboard, stops any recording and collapses the panel.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WPAllWindowHelper.endKeyBoard(HomeDescriptionActivity.this);
                etData.clearFocus();
                clearmp3();
                setHightMP3(false,0);
            }
        });
        // Any focus change passes a height of 0, so the recording panel collapses and recording
        // stops whether focus is gained or lost.
        etData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setHightMP3(hasFocus,0);
            }
        });
        // getData's success callback sets the title on this fragment.
        mActionBarControlFragment =
                (ActionBarControlFragment) getFragmentManager().findFragmentById(R.id.base_action_bar_fragment);
        mActionBarControlFragment.showAskActivity();
    }

    /**
     * Asks for the question's details and, on a successful body, refills the header, the follow-up
     * items and the answer list.
     */
    private void getData() {
        WPRetrofitManager.builder().getAskModel().getQuestionDescription(
                UserInfoControl.getInstance(HomeDescriptionActivity.this).getUserId(),
                mQuestionId,
                new MyCallBack<QuestionDescriptionDataModel>() {
                    @Override
                    public void success(QuestionDescriptionDataModel questionDescriptionDataModel, Response response) {
                        // The indicator is ended before the result is checked, so it stops even
                        // when the body is empty or unsuccessful.
                        listView.onRefreshComplete();
                        if (questionDescriptionDataModel != null && questionDescriptionDataModel.body != null &&questionDescriptionDataModel.isSuccess()) {
                            mActionBarControlFragment.setTitle(questionDescriptionDataModel.body.nickname + "的提问");
                            // addtime arrives as a string, so it is parsed to a long before
                            // DateUtil formats it.
                            mDateView.setText(DateUtil.converTime(StringUtils.parseStr2Long(questionDescriptionDataModel.body.addtime)));
                            mContentView.setText(questionDescriptionDataModel.body.content);
                            if(StringUtils.isEmpty(questionDescriptionDataModel.body.content)){
                                mContentView.setVisibility(View.GONE);
                            }else{
                                mContentView.setVisibility(View.VISIBLE);
                            }
                            // An empty annex hides the image; otherwise the URL is stored in annex
                            // and loaded with Picasso.
                            if (TextUtils.isEmpty(questionDescriptionDataModel.body.annex)) {
                                mQuestionImg.setVisibility(View.GONE);
                            } else {

                                annex=questionDescriptionDataModel.body.annex;
                                Picasso.with(HomeDescriptionActivity.this).load(questionDescriptionDataModel.body.annex).into(mQuestionImg);
                                mQuestionImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent=new Intent(HomeDescriptionActivity.this,ImageViewActivity_.class);
                                        intent.putExtra("photoPath", annex);
                                        intent.putExtra("welType", "download");
                                        startActivity(intent);
                                    }
                                });
                            }


							// Clearing first keeps repeated refreshes from stacking duplicate
							// follow-up items.
							mReplenishLayout.removeAllViews();
                            // Each follow-up's text and image become one row; unlike body.list,
                            // body.info is iterated without a null check, so the response must
                            // include it.
                            for (QuestionDescriptionDataModel.QuestionDescriptionBody.BodyInfo info : questionDescriptionDataModel.body.info) {
								View view = getReplenishItemView(info.content, info.annex);
								addReplenishItem(view);
							}


                            // The empty-state footer shows when list is null or empty and hides
                            // otherwise, e.g. three answers hide it.
                            footView.setVisibility(null == questionDescriptionDataModel.body.list || questionDescriptionDataModel.body.list.isEmpty() ? View.VISIBLE : View.GONE);
                            // Each answer is copied into an AskDetailModel with its time
                            // formatted, and timeProgress starts at 0 so every playback bar starts
                            // empty after a reload.
                            ArrayList<AskDetailModel> models = new ArrayList<AskDetailModel>();
                            if (questionDescriptionDataModel.body.list != null)
                                for (QuestionDescriptionDataModel.QuestionDescriptionBody.BodyList bodyList : questionDescriptionDataModel.body.list) {
                                    AskDetailModel model = new AskDetailModel();
                                    model.nickname = bodyList.nickname;
                                    model.content = bodyList.content;
                                    model.date = DateUtil.converTime(StringUtils.parseStr2Long(bodyList.addtime));
                                    model.id = bodyList.id;
                                    model.head=bodyList.head;
                                    model.sound=bodyList.sound;
                                    model.annex=bodyList.annex;
                                    model.commentCount=bodyList.count;
                                    model.timeProgress=0;
                                    models.add(model);
                                }
                            showListData(models);
                        }
                    }
                }
        );
    }


    /**
     * A new QuickAdapter is set on every call, so the list always shows exactly the models passed
     * in.
     */
    private void showListData(ArrayList<AskDetailModel> models) {
        listView.setAdapter(new QuickAdapter<AskDetailModel>(this, R.layout.list_ask_detail, models) {
            @Override
            protected void convert(BaseAdapterHelper helper, final AskDetailModel item) {
                helper.setText(R.id.ask_detail_helper_name, item.nickname);
                helper.setText(R.id.ask_detail_helper_content,item.content);
                helper.setText(R.id.tv_comment_count, "讨论 " + item.commentCount);
                ImageView head=(ImageView) helper.getView().findViewById(R.id.ask_detail_img);
                // A missing or empty avatar URL falls back to the default avatar drawable.
                if (item.head != null && item.head.length() > 0) {
                    Picasso.with(HomeDescriptionActivity.this).load(item.head).into(head);
                } else {
                    head.setBackgroundResource(R.drawable.image_default_avatar);
                }
                final ImageView annex=(ImageView) helper.getView().findViewById(R.id.ask_detail_helper_img);
                // The answer's image is shown and opens the viewer in "download" mode only when
                // annex is non-empty.
                if (item.annex != null && item.annex.length() > 0) {
                    annex.setVisibility(View.VISIBLE);
                    Picasso.with(HomeDescriptionActivity.this).load(item.annex).into(annex);
                    helper.setOnClickListener(R.id.ask_detail_helper_img, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(HomeDescriptionActivity.this,ImageViewActivity_.class);
                            intent.putExtra("photoPath", item.annex);
                            intent.putExtra("welType", "download");
                            startActivity(intent);
                        }
                    });
                } else {
                    annex.setVisibility(View.GONE);
                }
                // The sound row shows only for a non-empty sound URL; the bar is restored from
                // item.timeProgress so a rebound row keeps its progress.
                if(item.sound!=null&&item.sound.length()>0){
                    helper.setVisible(R.id.rl_sound_play,true);

                   final NumberProgressBar bar=(NumberProgressBar) helper.getView().findViewById(R.id.sound_progress);
                    bar.setProgress(item.timeProgress);
                    helper.setOnClickListener(R.id.bt_sound_play, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startMedia(v, bar, item);

                        }
                    });
                }else{
                    helper.setVisible(R.id.rl_sound_play,false);
                }

                helper.setText(R.id.ask_detail_date, item.date);
                TextView zan=(TextView)helper.getView().findViewById(R.id.tv_zan_amount);
                PLOG.jLog().e(PreferenceUtils.getPrefString(getApplicationContext(), "uid", "a"));
                // The stored uid defaults to "a" when missing; only when it equals the owner id
                // does the label read "采纳", with the second call clearing the icon the first set.
                if(id.equals(PreferenceUtils.getPrefString(getApplicationContext(),"uid","a"))){
                    zan.setText("采纳");
                    zan.setCompoundDrawables(getResources().getDrawable(R.drawable.image_item_question_answer_num), null, null, null);
                    zan.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                }else{
                    zan.setText("赞");
                    zan.setCompoundDrawables(getResources().getDrawable(R.drawable.image_item_question_answer_num),null,null,null);
                    zan.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.image_item_question_answer_num),null,null,null);
                }

                // The owner's tap adopts this answer via caina; anyone else gets only a toast.
                helper.setOnClickListener(R.id.ask_detail_good, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(id.equals(PreferenceUtils.getPrefString(getApplicationContext(),"uid","a")))
                            caina(item.id);
                        else
                        showToast("赞我");
                    }
                });
                helper.setOnClickListener(R.id.ask_detail_img, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showToast("看我");
                    }
                });

                // Opens the comment list for this answer, passing its id under "key_pid".
                helper.setOnClickListener(R.id.ask_detail_discuss, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(HomeDescriptionActivity.this, CommentListActivity_.class);
                        intent.putExtra("key_pid", item.id);
                        startActivity(intent);
                    }
                });
                helper.setOnClickListener(R.id.ask_detail_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        });
    }

    /**
     * The view's selected flag acts as the play/pause toggle. Each answer row passes its own bar
     * and item, but only one player field exists, so a newer player stops and replaces the older
     * one.
     */
    private void startMedia(final View v, final NumberProgressBar bar,final AskDetailModel item) {
        // Selected means this button's clip is playing: a live player is paused and the method
        // returns; with no player, a new one is built and falls through to playUrl.
        if (v.isSelected()) {
            v.setSelected(false);
            if (player != null) {
                player.pause();
                return;
            } else {
                player = new Player(new Player.OnListenerMediaPlayer() {
                    @Override
                    public void onProgress(int i) {
                        bar.setProgress(i);
                        item.timeProgress=i;
                        PLOG.kLog().e("当前是多少"+i);

                    }

                    @Override
                    public void onCompletion() {
                        player = null;
                    }
                });

            }

        } else {
            // Not selected: the button is marked playing, any other clip is stopped, and the new
            // player's completion unselects this button.
            v.setSelected(true);
            if (player != null)
                player.stop();
            player = new Player(new Player.OnListenerMediaPlayer() {
                @Override
                public void onProgress(int i) {
                    bar.setProgress(i);
                    item.timeProgress=i;
                    PLOG.kLog().e("当前是多少"+i);
                }

                @Override
                public void onCompletion() {

                    player = null;
                    v.setSelected(false);
                }
            });

        }
        player.playUrl(item.sound);
        // The bar's maximum is the duration in milliseconds divided by 100, e.g. 15000 ms gives a
        // maximum of 150.
        bar.setMax(player.mediaPlayer.getDuration() / 100);
    }

    /**
     * Adopts an answer as the stored uid and reloads the question whether or not the server
     * accepted it, so the list reflects the server's state.
     */
    private void caina(String asId) {
        WPRetrofitManager.builder().getQuestionModel().caina(
                PreferenceUtils.getPrefString(getApplicationContext(),"uid","a"),
                asId,
                new MyCallBack<BaseModel>() {
                    @Override
                    public void success(BaseModel baseModel, Response response) {
                        if (baseModel.isSuccess()){
                            showToast("采纳成功");
                        }else
                        showToast(baseModel.head.msg);
                        getData();

                    }
                }
        );
    }

    /**
     * Builds one follow-up row; an empty pic hides the image, otherwise it loads and opens the
     * viewer in "download" mode.
     */
    private View getReplenishItemView(String description, final String pic) {
		View item = getLayoutInflater().inflate(R.layout.question_detail_replenish_item, null);
		TextView content = (TextView) item.findViewById(R.id.item_replenish_content);
		ImageView img = (ImageView) item.findViewById(R.id.item_replenish_img);
		if (TextUtils.isEmpty(pic)) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
			Picasso.with(this).load(pic).into(img);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeDescriptionActivity.this, ImageViewActivity_.class);
					intent.putExtra("photoPath", pic);
					intent.putExtra("welType", "download");
					startActivity(intent);
				}
			});
		}
		content.setText(description);
		return item;
	}


	private void addReplenishItem(View item) {
		mReplenishLayout.addView(item);
	}

    /**
     * A height of 0 always collapses the panel; a nonzero value only toggles it between 120dp and
     * 0, so the number passed is never used as a height.
     */
    private void setHightMP3(boolean isEdit, int hight) {
        if (hight != 0) {
            if (layoutParams == null) {
                layoutParams = (RelativeLayout.LayoutParams) rlMp3.getLayoutParams();
                state = ISSTOP;
                layoutParams.height = (int) dipToPixels(getApplicationContext(), 120);

            } else if (rlMp3.getHeight() == (int) dipToPixels(this, 120)) {
                state = ISSTOP;
                layoutParams.height = (int) dipToPixels(getApplicationContext(), 0);
            } else {
                state = ISSTOP;
                layoutParams.height = (int) dipToPixels(getApplicationContext(), 120);
            }
            // Editing text overrides the toggle and keeps the panel closed.
            if (isEdit) {
                state = ISSTOP;
                layoutParams.height = (int) dipToPixels(getApplicationContext(), 0);
            }
        } else {
            layoutParams = (RelativeLayout.LayoutParams) rlMp3.getLayoutParams();
            state = ISSTOP;
            layoutParams.height = (int) dipToPixels(getApplicationContext(), hight);
        }
        // Whenever the panel ends closed, recording is stopped, so no path hides the panel with
        // the recorder running.
        if (layoutParams.height == (int) dipToPixels(getApplicationContext(), 0)) {
            clearmp3();
        }
        rlMp3.setLayoutParams(layoutParams);
    }

    /**
     * Advances the state after startmp3 has acted on it: ISSTOP and ISPAUSE go to ISPALY, ISPALY
     * goes to ISPAUSE, and the button icon changes with it.
     */
    private void setStateMP3(View v) {
        switch (state) {
            case ISPALY:
                v.setBackgroundResource(R.drawable.pause_mp3);
                state = ISPAUSE;
                break;
            case ISPAUSE:
                v.setBackgroundResource(R.drawable.play_mp3);
                state = ISPALY;
                break;
            case ISSTOP:
                v.setBackgroundResource(R.drawable.send_mp3);
                state = ISPALY;
                break;
        }
    }

    /**
     * Traced from ISSTOP: the first tap starts recording and sets ISPALY; the second pauses and
     * sets ISPAUSE; the third calls start again and returns to ISPALY.
     */
    public void startmp3(View v) {
        ivMp3BackRoom.setImageDrawable(getResources().getDrawable(R.drawable.image_record_loaing_green));
        if (state != ISPALY) {
            ivMp3BackRoom.startAnimation(recordingAnimation);
            mediaHelper.start(new MediaHelper.ChangeTimeListener() {
                @Override
                public void start(long seconds) {
                    // For example, 125 seconds are shown as "02:05".
                    tvTimer.setText(String.format("%02d", seconds / 60) + ":" + String.format("%02d", seconds % 60));
                    // timeCount feeds the 180-second check in iv_play, and stop becomes usable
                    // once at least one second is recorded.
                    timeCount = seconds;
                    if (timeCount > 0) {
                        ivStop.setSelected(true);
                        ivStop.setClickable(true);
                    }
                }
            });

        } else {
            mediaHelper.pause();
            // Cancelling the running animation freezes the indicator while recording is paused.
            ivMp3BackRoom.getAnimation().cancel();
        }
        setStateMP3(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the EventBus subscription made in onCreate and stops answer playback so the
        // player does not outlive the screen.
        EventBus.getDefault().unregister(this);
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    @Override
    protected void result(Bitmap bitmap, String pPath) {
        PLOG.kLog().e(pPath);
        // Taking focus triggers the focus listener, which closes the recording panel.
        etData.requestFocus();
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        btPhoto.setBackgroundDrawable(drawable);
        ivInfie.setVisibility(View.VISIBLE);
        photoPath = pPath;
        super.result(bitmap, pPath);
    }

    @Override
    protected void onStop() {
        // Stops recording when the screen leaves view; the returned file is not stored, so
        // soundFile keeps its earlier value.
        mediaHelper.stop();
        super.onStop();
    }
}
