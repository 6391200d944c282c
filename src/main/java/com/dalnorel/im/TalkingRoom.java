/*
 * Shows the chat room screen and posts typed text to group "1". onCreate registers this screen's
 * TalkingRoomHandler with AppContext. SocketThread adds each received ChatLog to the app's shared
 * list on the main thread, then sends message 1 to whatever handler is registered, and that
 * refreshes this screen's adapter. The adapter always reads app.getChatLogArray(). The send button
 * passes the text to the app's SocketThread and clears the field. onDestroy removes the handler
 * only if it is still the registered one.
 */
package com.dalnorel.im;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;

import java.util.ArrayList;

/**
 * 聊天室
 *
 */
public class TalkingRoom extends SmallLoadingActivity{
	
	private AppContext app;
	
	//当前频道的id
	private String groupId;
	private String groupName;
	
	private ListView messageListView;
	private TalkingRoomAdapter messageListAdapter;
	private ArrayList<ChatLog> chatLogArray;
	
	private EditText messageEdit;
	private Button sendMessageButton;
	private TextView nowGroupName;
	
	private Handler initNetDataHandler;
	private TalkingRoomHandler roomHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.talking_room);
		this.app = (AppContext)this.getApplication();
		// Fixed, so every message from this screen goes to group "1".
		this.groupId = "1";
		this.chatLogArray = new ArrayList<ChatLog>();
		
		// Each TalkingRoom registers its own handler. As an inner class, it refreshes this
		// instance's adapter.
		Handler temp = app.getTalkingRoomHandler();
		this.roomHandler = new TalkingRoomHandler();
		// Only logs when no handler was registered; the call below replaces any earlier one either
		// way.
		if(temp == null){
			System.out.println("初始化了一次TalkingRoomHandler");
		}
		app.setTalkingRoomHandler(this.roomHandler);
		
		this.initView();
	}
	
	private void initView(){
		this.messageListView = (ListView) super.findViewById(R.id.message_list);
		this.messageListAdapter = new TalkingRoomAdapter();
		this.messageListView.setAdapter(this.messageListAdapter);
		this.sendMessageButton = (Button) super.findViewById(R.id.room_send_button);
		this.messageEdit = (EditText) super.findViewById(R.id.room_send_message_edit);
		sendMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sendMessageByGroup writes on its own thread, so clearing the field right away
				// does not wait for the network; empty text is sent too.
				app.getSocketThread().sendMessageByGroup(messageEdit.getText().toString(), groupId);
				messageEdit.setText("");
			}
		});
	}
	
	@Override
	public void navBack(View v) {
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Guards against a newer room's handler: if room A opens, then room B, destroying A leaves
		// B's handler registered.
		if(app.getTalkingRoomHandler() == this.roomHandler){
			app.setTalkingRoomHandler(null);
		}
		super.onDestroy();
	}
	
	private class TalkingRoomAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Sized from the app-wide list, so rows added elsewhere appear only after
			// notifyDataSetChanged.
			return app.getChatLogArray().size();
		}

		@Override
		public Object getItem(int position) {
			return app.getChatLogArray().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ChatLog messageObj = app.getChatLogArray().get(position); 
			// The row layout is chosen by each ChatLog's message type.
			if(messageObj.getMessageType() == ChatLog.RECEIVE_MESSAGE ){
				view = View.inflate(TalkingRoom.this, R.layout.item_outcoming_msg, null);
			}else{
				view = View.inflate(TalkingRoom.this, R.layout.item_incoming_msg, null);
			}
			TextView message = (TextView) view.findViewById(R.id.message_content);
			message.setText(messageObj.getMessageContent());
			TextView username = (TextView) view.findViewById(R.id.message_user_name);
			username.setText(messageObj.getUserName());
			return view;
		}
		
	}
	
	
	public class TalkingRoomHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Any message, whatever its what value, triggers a refresh; SocketThread sends 1.
			messageListAdapter.notifyDataSetChanged();
		}
	}
	
}
