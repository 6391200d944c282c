/*
 * Shows one community post fetched by the id in the "shequ_id" extra: its author, text, time,
 * images and comments, with a box to post a comment and a dialog to share the post to WeChat. Each
 * network call runs on a new Thread and posts a Message to the shared handler. The message's what
 * field (initDataTag, refreshDataTag or addCommentTag) picks the branch, and an arg1 of 1 marks
 * success. Only the handler, on the UI thread, replaces sheQuModelObj and commentArrayList, which
 * showData, CommentAdapter and the share code then read. onCreate must run initHandler before
 * loadData, because the worker threads call handler.sendMessage.
 */
package com.dalnorel.dalnorel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.adapter.ImageAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.app.SystemConfig;
import com.dalnorel.model.Comment;
import com.dalnorel.model.SheQuModel;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.MyGridView;
import com.dalnorel.ui.MyListView;
import com.dalnorel.util.BitmapUtil;
import com.dalnorel.util.NormalUtil;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;

public class SheQuInfoActivity extends SmallLoadingActivity {

    private AppContext app;

    private ImageButton shareButton;

    private String sheQuId;
    private SheQuModel sheQuModelObj;
    

    /**
     * Message.what codes for the initial load, the retry after an error and the result of posting
     * a comment; each selects one branch in handler.
     */
    private final int initDataTag = 17;
    private final int refreshDataTag = 293;
    private final int addCommentTag = 296;

    /**
     * Backing list for CommentAdapter; it is cleared and refilled in place on the UI thread, so
     * the adapter keeps the same reference.
     */
    private ArrayList<Comment> commentArrayList;

    private MyListView commentListView;
    private CommentAdapter commentAdapter;

    private View emptyCommentView;

    /**
     * mainView and loadErrorView are shown one at a time; inside the error view,
     * loadErrorClickView and loadErrorLoadingView also alternate.
     */
    private View mainView;
    private View loadErrorView;
    private View loadErrorClickView;
    private View loadErrorLoadingView;

    private TextView noCommentTextView;
    private EditText messageEdit;

    private Button sendMessageButton;

    private Dialog shareDialog;
    
    
    /**
     * Side length in pixels handed to ImageAdapter for each grid cell; it is set once in onCreate.
     */
    private int imageSize = 0;
    
    ImageView userImageView;
    TextView userNameText;
    TextView sqConetntText;
    MyGridView imageGridView;
    TextView sendTimeText;
    
    
 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	super.setContentView(R.layout.shequ_info);

	TextView navheaderTextView = (TextView) super
		.findViewById(R.id.header_com_name);
	navheaderTextView.setText("动态详情");

	app = (AppContext) (this.getApplication());
	Intent mIntent = getIntent();

	sheQuId = mIntent.getStringExtra("shequ_id");
	
	// Splits the width left after a 90dp margin and two 3dp gaps into three cells; e.g. width 1080
	// with conversions of 270 and 9 gives (1080 - 270 - 18) / 3 = 264.
	imageSize= (SystemConfig.getWidth()-NormalUtil.dip2px(this, 90)-NormalUtil.dip2px(this, 3)*2)/3;
	
	// initView must precede initListener, which uses the views it finds, and initHandler must
	// precede loadData, whose thread posts to handler.
	this.initView();
	this.initListener();
	this.initHandler();

	this.loadData();

    }

    private void initView() {

	shareButton = (ImageButton) super.findViewById(R.id.share_but);

	noCommentTextView = (TextView) super
		.findViewById(R.id.no_vsh_comment_view);

	mainView = super.findViewById(R.id.vsh_info_main_view);
	loadErrorView = findViewById(R.id.vsh_info_load_error_view);

	loadErrorClickView = findViewById(R.id.load_error_click_view);
	loadErrorLoadingView = findViewById(R.id.load_error_loading_view);
	
	

	// 评论列表
	commentListView = (MyListView) super
		.findViewById(R.id.vsh_info_comment_list);
	commentArrayList = new ArrayList<Comment>();

	commentAdapter = new CommentAdapter();

	// 评论列表
	commentListView.setAdapter(commentAdapter);

	
	//数据变量
	imageGridView=(MyGridView)super.findViewById(R.id.gridview);
	userImageView=(ImageView)super.findViewById(R.id.im_pic);
	userNameText=(TextView)super.findViewById(R.id.tv_name);
	sqConetntText=(TextView)super.findViewById(R.id.tv_content);
	sendTimeText=(TextView)super.findViewById(R.id.tv_time);
	

	// 发送评论按钮
	sendMessageButton = (Button) super.findViewById(R.id.room_send_button);
	messageEdit = (EditText) super.findViewById(R.id.room_send_message_edit);

	sendMessageButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		// A user who is not logged in is sent to UserLoginActivity and nothing is posted; the
		// typed text stays in the box.
		if (!app.isUserLogin()) {

		    Intent intent = new Intent(SheQuInfoActivity.this,
			    UserLoginActivity.class);
		    startActivity(intent);
		} else {

		    // The text is read here on the UI thread and captured as final for the worker thread.
		    final String commentContent = messageEdit.getText()
			    .toString();
		    new Thread() {

			public void run() {
			    Message msg = new Message();
			    msg.what = addCommentTag;

			    try {

				// Any exception, including a null sheQuModelObj before the post has loaded,
				// becomes arg1 0 and is reported as a failed comment; the finally block sends the
				// reply in both cases.
				int result = ApiService.commentSheQu(app,
					sheQuModelObj.getNewsId(), commentContent);

				// The API result is passed through as is; the handler treats only 1 as success.
				msg.arg1 = result;
			    } catch (Exception e) {
				e.printStackTrace();

				msg.arg1 = 0;
			    } finally {

				handler.sendMessage(msg);
			    }
			}
		    }.start();
		}
	    }

	});

    }

    private void initListener() {

	

	shareButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

 
 
		// The share call runs in the background, while showShareDialog opens at once without
		// waiting for it.
		new Thread() {
		    public void run() {
			Message msg = new Message();
 
			try {
			    int result = ApiService.shareSheQu(
				    ((AppContext) SheQuInfoActivity.this
					    .getApplication()), sheQuModelObj
					    .getNewsId());
			    msg.arg1 = result;
			} catch (Exception e) {
			    e.printStackTrace();
			    msg.arg1 = 0;
			}

			
		    }
		}.start();

	showShareDialog();

	    }
	});

	loadErrorClickView.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		// Swaps the retry target for the loading view until the refreshDataTag reply arrives.
		loadErrorClickView.setVisibility(View.GONE);
		loadErrorLoadingView.setVisibility(View.VISIBLE);

		// Posts refreshDataTag. Like initDataTag, that branch also rebuilds the comment list.
		new Thread() {
		    public void run() {
			Message msg = new Message();
			msg.what = refreshDataTag;

			try {
			    SheQuModel comment = ApiService
				    .getSheQuInfo(app, sheQuId);
			    msg.arg1 = 1;
			    msg.obj = comment;
			} catch (Exception e) {
			    e.printStackTrace();
			    msg.arg1 = 0;
			} finally {

			    handler.sendMessage(msg);
			}
		    }
		}.start();
	    }
	});

    }

    /**
     * 资讯详情回调
     */
    private Handler handler;

    /**
     * Builds the handler that applies every worker result on the UI thread; the no-argument
     * Handler binds to the thread calling this method, here the main thread from onCreate.
     */
    private void initHandler() {

	handler = new Handler() {
	    public void handleMessage(Message msg) {

		if (msg.what == initDataTag) {

		    // 消除loadingDialog
		    SheQuInfoActivity.super.closeLoadingDialog();

		    if (msg.arg1 == 1) {

			SheQuModel commentModelTemp = (SheQuModel) msg.obj;
			// Exceptions while applying the model, such as addAll on a null comment list, end in
			// the connection-error toast instead of crashing.
			try {
			    sheQuModelObj = null;
			    sheQuModelObj = commentModelTemp;
			    commentArrayList.clear();
			    commentArrayList.addAll(commentModelTemp
				    .getCommentList());

			    commentAdapter.notifyDataSetChanged();

			    showData();

			    showAllButton();

			    mainView.setVisibility(View.VISIBLE);
			    loadErrorView.setVisibility(View.GONE);

			    loadErrorClickView.setVisibility(View.GONE);
			    loadErrorLoadingView.setVisibility(View.GONE);
			} catch (Exception e) {
			    e.printStackTrace();

			    UIHelper.showToast(SheQuInfoActivity.this,
				    "服务器连接错误..");

			}
		    } else {

			UIHelper.showToast(SheQuInfoActivity.this, "加载失败，请点击屏幕重试");

			// On failure only the error view is shown, and tapping loadErrorClickView retries
			// through refreshDataTag rather than loadData.
			mainView.setVisibility(View.GONE);
			loadErrorView.setVisibility(View.VISIBLE);

			loadErrorClickView.setVisibility(View.VISIBLE);
			loadErrorLoadingView.setVisibility(View.GONE);
		    }
		} else if (msg.what == refreshDataTag) {

		    // The retry path opens no loading dialog, so only the inline loading view is hidden;
		    // unlike initDataTag, a failure here shows no toast.
		    loadErrorLoadingView.setVisibility(View.GONE);

		    if (msg.arg1 == 1) {

			SheQuModel comment = (SheQuModel) msg.obj;
			try {

			    sheQuModelObj = comment;
			    commentArrayList.clear();
			    commentArrayList.addAll(comment.getCommentList());
			    commentAdapter.notifyDataSetChanged();
			    showData();

			    showAllButton();

			    mainView.setVisibility(View.VISIBLE);
			    loadErrorView.setVisibility(View.GONE);

			    loadErrorClickView.setVisibility(View.GONE);
			    loadErrorLoadingView.setVisibility(View.GONE);

			} catch (Exception e) {
			    e.printStackTrace();

			    UIHelper.showToast(SheQuInfoActivity.this,
				    "服务器连接错误..");

			}
		    }  else {

			mainView.setVisibility(View.GONE);
			loadErrorView.setVisibility(View.VISIBLE);

			loadErrorClickView.setVisibility(View.VISIBLE);
			loadErrorLoadingView.setVisibility(View.GONE);

		    }

		} else if (msg.what == addCommentTag) {

		    // The keyboard is hidden on both success and failure.
		    SheQuInfoActivity.closeKeybord(messageEdit,
				SheQuInfoActivity.this);

		    if (msg.arg1 == 1) {

			
			UIHelper.showToast(SheQuInfoActivity.this, "发表评论成功");
			messageEdit.setText("");

			// Reloads the whole post through initDataTag, with the loading dialog, so the new
			// comment appears in the list.
			loadData();

		    } else {
			UIHelper.showToast(SheQuInfoActivity.this, "发表评论失败");

			return;
		    }

		}
	    }
	};
    }

    /**
     * Hides the soft keyboard attached to the window of mEditText; being static, it needs only the
     * view and a context.
     */
    public static void closeKeybord(EditText mEditText, Context mContext) {
	InputMethodManager imm = (InputMethodManager) mContext
		.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Shows the loading dialog and fetches the post on a new thread; the initDataTag branch closes
     * the dialog on both outcomes.
     */
    private void loadData() {

	// 显示加载对话框
	super.showLoadingDialog();

	new Thread() {
	    public void run() {
		Message msg = new Message();
		msg.what = initDataTag;

		try {

		    SheQuModel comment = ApiService.getSheQuInfo(app, sheQuId);

		    msg.arg1 = 1;
		    msg.obj = comment;

		} catch (Exception e) {
		    e.printStackTrace();

		    msg.arg1 = 0;
		} finally {

		    handler.sendMessage(msg);
		}

	    }
	}.start();

    }


    /**
     * 将图片和用户信息显示到UI
     */
    private void showData() {

	// Nothing is drawn until the handler has applied a model.
	if(sheQuModelObj!=null){
	
	    
	    
	    // Zero images hide the grid; one image uses a single column whose width comes from
	    // StringUtil.getThumbSize of that entry; two or more use three columns across the full
	    // width.
	    if(sheQuModelObj.getImageDatas().size()==0){
		imageGridView.setVisibility(View.GONE);
	    }else{
		imageGridView.setVisibility(View.VISIBLE);
		
		if(sheQuModelObj.getImageDatas().size()==1){
		    imageGridView.setNumColumns(1);
		    
		    String thumbImage="";
		    // String concatenation turns the entry into a String, whatever type the list holds.
		    thumbImage=""+sheQuModelObj.getImageDatas().get(0);
		    
		    imageGridView.getLayoutParams().width=StringUtil.getThumbSize(thumbImage).x;
		    
		}else{
		    imageGridView.setNumColumns(3);
		    imageGridView.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
		}
		
		
		
		// A new adapter is set on each call, so a reload replaces the old images rather than
		// adding to them.
		ImageAdapter imaAdapter=new ImageAdapter(this, sheQuModelObj.getImageDatas(), imageSize);
		imageGridView.setAdapter(imaAdapter);
	    }
	    ImageLoader.getInstance().displayImage(sheQuModelObj.getUserImage() , userImageView, ((AppContext)getApplicationContext()).getOptions());
	    
	    userNameText.setText(sheQuModelObj.getUserName());
	    sqConetntText.setText(sheQuModelObj.getNewsContent());
	    sendTimeText.setText(sheQuModelObj.getUpdateTime());
	    
	
	    
	}
	
	
	
    }

 

    private void showAllButton() {
	
    }

    /**
     * 返回按钮点击事件
     */
    @Override
    public void navBack(View view) {

	this.onBackPressed();
    }

    /**
     * 评论列表适配器
     */
    private class CommentAdapter extends BaseAdapter {

	/**
	 * Reads commentArrayList directly, so list changes reach the rows only after
	 * notifyDataSetChanged, which the handler calls after each refill.
	 */
	@Override
	public int getCount() {
	    return commentArrayList.size();
	}

	@Override
	public Object getItem(int position) {
	    return commentArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
	    // The position doubles as the row id.
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    
		// A new row is inflated on every call; convertView is not reused.
		View view = View.inflate(SheQuInfoActivity.this,
			R.layout.user_comment_cell2, null);


		ImageView userImageView = (ImageView) view
			.findViewById(R.id.comment_user_icon);

		TextView userNameText = (TextView) view
			.findViewById(R.id.comment_user_name);

		// 回复时间
		TextView puttimeText = (TextView) view
			.findViewById(R.id.comment_user_time);

		// 回复内容
		TextView contentText = (TextView) view
			.findViewById(R.id.comment_content);

		Comment cm = commentArrayList.get(position);
		userNameText.setText(cm.getCommentUser());

		contentText.setText(cm.getCommentContent());

		puttimeText.setText(cm.getCommentTime());

		String imagePath = cm.getUserImagePath();

		// Comment avatars load with app.getOptions2(), a different option set from the one used
		// for the post author's image.
		ImageLoader.getInstance().displayImage(imagePath, userImageView,
			app.getOptions2());

		return view;
	  
	}
    }

    


    /**
     * 用户分享
     */
    public void showShareDialog() {

	// The dialog and its listeners are built once and kept in shareDialog; later calls only show
	// it again.
	if (shareDialog == null) {
	    shareDialog = new Dialog(this, R.style.custom_dialog);
	    shareDialog.setCanceledOnTouchOutside(true);

	    Window win = shareDialog.getWindow();

	    WindowManager.LayoutParams params = new WindowManager.LayoutParams();

	    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
	    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	    params.x = 120;
	    // px => 增加距离X轴（屏幕中心）的距离
	    params.y = 100;
	    // px => 增加距离Y轴（屏幕中心）的距离

	    win.setAttributes(params);

	    shareDialog.setContentView(R.layout.share_custom_dialog);

	    // One listener serves all three buttons and dispatches on the view id.
	    ShareOnClickListener clickListener = new ShareOnClickListener();

	    shareDialog.findViewById(R.id.login_by_weixin).setOnClickListener(
		    clickListener);

	    shareDialog.findViewById(R.id.login_by_pengyouquan)
		    .setOnClickListener(clickListener);

	    shareDialog.findViewById(R.id.share_cancel_but).setOnClickListener(
		    clickListener);
	}
	shareDialog.show();

    }

    /**
     * 构造一个唯一的请求标识
     */
    private String buildTransaction(final String type) {

	// E.g. "webpage" followed by the current milliseconds; a null type yields the milliseconds
	// alone.
	return (type == null) ? String.valueOf(System.currentTimeMillis())
		: type + System.currentTimeMillis();

    }

    /**
     * 微信分享
     * 
     * @param isWXSceneSession true 分享给微信好友，false 分享到朋友圈
     */
    private void shareUrl2Circle(boolean isWXSceneSession) {
	// Sharing needs a loaded post; before the first successful load this shows a toast and
	// returns.
	if (sheQuModelObj == null) {
	    Toast.makeText(this, "分享组件初始化失败", Toast.LENGTH_SHORT).show();
	    return;
	}

	// 初始化一个WXWebpageObject，填写url
	WXWebpageObject webpage = new WXWebpageObject();
	webpage.webpageUrl = "http://www.shop.example/mobile/sq_news.php?id="
		+ sheQuModelObj.getNewsId();

	// The id is appended only when a user is logged in and getWxId() is non-null.
	if (app.isUserLogin() && app.getLoginUser().getWxId() != null) {

	    // 将当前登录微信的ID 拼接在后面
	    webpage.webpageUrl += "&share_wx_id=" + app.getLoginUser().getWxId();
	}

	// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
	WXMediaMessage msg = new WXMediaMessage(webpage);
	msg.title = sheQuModelObj.getNewsTitle();
	msg.description = sheQuModelObj.getNewsContent();

	// The author's image becomes the thumbnail; if BitmapUtil returns null, a bundled drawable is
	// decoded instead, so thumb is non-null from here on.
	Bitmap thumb = BitmapUtil.getBitmapThumb(sheQuModelObj
		.getUserImage());

	if (thumb == null) {
	    Bitmap tempBitmap = BitmapFactory
		    .decodeResource(getResources(), R.drawable.aiweigo_bus_logo);
	    thumb = tempBitmap;
	}

	msg.setThumbImage(thumb);
	thumb.recycle();

	SendMessageToWX.Req req = new SendMessageToWX.Req();
	req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
	req.message = msg;

	if (isWXSceneSession) {
	    // WXSceneSession 是“微信好友”,WXSceneTimeline 是朋友圈
	    req.scene = SendMessageToWX.Req.WXSceneSession;
	} else {
	    req.scene = SendMessageToWX.Req.WXSceneTimeline;
	}

	// The request goes out through the API object held by AppContext; nothing here waits for a
	// result.
	app.getiWxApi().sendReq(req);

    }

    public void dismissShareDialog() {

	// Does nothing when the dialog was never built or is already hidden.
	if (shareDialog != null && shareDialog.isShowing()) {
	    shareDialog.dismiss();
	}
    }

    class ShareOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {

	    // Both share buttons share and then close the dialog, cancel and dialog_layout only close
	    // it, and any other id is ignored.
	    switch (v.getId()) {

	    case R.id.dialog_layout:

		dismissShareDialog();
		break;

	    case R.id.login_by_weixin:

		// 微信聊天
		shareUrl2Circle(true);

		dismissShareDialog();

		break;
	    case R.id.login_by_pengyouquan:

		// 微信朋友圈
		shareUrl2Circle(false);
		dismissShareDialog();
		break;

	    case R.id.share_cancel_but:
		dismissShareDialog();
		break;
	    default:
		break;
	    }
	}
    }

}
