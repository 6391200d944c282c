package com.dalnorel.im;

import android.os.Handler;
import android.os.Looper;

import com.dalnorel.app.AppContext;
import com.dalnorel.model.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One chat socket per instance. It connects and logs in from the constructor, on the calling
 * thread, before start.
 */
public class SocketThread extends Thread {
	private String hostAddress;
	private int port;
	
	private Socket socket;
	private InputStream is;
	private OutputStream os;
	
	private AppContext app;
	
	
	public SocketThread(AppContext app){
		this.app = app;
		// The setting dalnorel.chat.host points the chat socket at another machine (tests: this one).
		this.hostAddress = System.getProperty("dalnorel.chat.host", "192.168.1.106");
		this.port = 8888;
		// If connecting fails, is and os stay null and run returns at once.
		this.connect2Server();
	}
	
	/**
	 * 初始化连接并发送登录信息
	 */
	private void connect2Server(){
		try {
			this.socket = new Socket(hostAddress,port);
			is = socket.getInputStream();
			os = socket.getOutputStream();
			
			System.out.println("客户端链接服务器成功！");
			//发送登录信封
			User user = this.app.getLoginUser();
			String xml = IMJsonUtils.construcyLoginJson(user, app.getRandomKey()+"");
			System.out.println("登录数据是：" + xml);
			// Written with the platform default charset and no delimiter between envelopes.
			os.write(xml.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("客户端链接服务器失败！！！！");
		}
		
	}
	
	/**
	 * Called from the UI thread, so the write runs on a thread of its own. Nothing is sent when
	 * connecting failed.
	 */
	public void sendMessageByGroup(String message,String group){
		final String xml = IMJsonUtils.constructMessageXML(app.getLoginUser(), message,group);
		new Thread(){
			@Override
			public void run() {
				try {
					if(os != null){
						os.write(xml.getBytes());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * 一直从is读取数据
	 */
	@Override
	public void run() {
		while(true){
			try{
				if(is == null || os == null){
					System.out.println("socket初始化失败，无法执行!!");
					return;
				}
				
				byte[] buf = new byte[5000];
				// Each read of up to 5000 bytes is treated as exactly one envelope. A message
				// split across reads, or merged with another, parses to type 0.
				int length = is.read(buf);
				//连接已被服务器关闭
				if(length == -1){
					return;
				}
				String xml = new String(buf, 0, length);
				System.out.println("run:"+xml);
				int type = IMJsonUtils.extractType(xml);
				//消息为info通知，则单纯显示消息内容
				if(type==3){
					String message = IMJsonUtils.extractMessageContent(xml);
					String userName = IMJsonUtils.extractMessageUserName(xml);
					final ChatLog log = new ChatLog();
					log.setUserName(userName);
					log.setMessageContent(message);
					
					// The list is shared with the chat room's adapter, so it changes on the UI thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							//将接收到的聊天信息放入全局类中的数组里
							app.getChatLogArray().add(log);
							
							//通知聊天室刷新列表
							Handler handler = app.getTalkingRoomHandler();
							// No handler is set until a TalkingRoom has opened. Messages still collect in
							// the shared list.
							if(handler != null){
								handler.sendEmptyMessage(1);
							}
						}
					});
				}
				
			}catch(IOException e){
				// The connection is broken, so every further read would fail too.
				e.printStackTrace();
				return;
			}catch(Exception e){
				// Any other exception is printed and the loop goes on reading.
				e.printStackTrace();
			}
			
		}
	}
}
