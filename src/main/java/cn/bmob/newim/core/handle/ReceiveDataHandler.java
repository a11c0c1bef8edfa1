/*
 * Splits the socket's byte stream into frames, each made of a 4-byte big-endian length followed by
 * that many body bytes, and dispatches every complete body as a response. onDataAvailable walks
 * each chunk; decoderBuffer either copies out one frame body or saves an incomplete tail in the
 * packet state, which persists between calls. decoderSuccess reads the body header and runs the
 * matching command with its request.
 */
package cn.bmob.newim.core.handle;

import android.content.Context;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.command.ICommand;
import cn.bmob.newim.core.conn.BTPConnectionHelper;
import cn.bmob.newim.core.conn.IBTPHandlerConnection;
import cn.bmob.newim.core.packet.IDataPacket;
import cn.bmob.newim.core.packet.ReceivePacketData;
import cn.bmob.newim.core.packet.request.RequestManager;
import cn.bmob.newim.core.packet.request.RequestObject;
import cn.bmob.newim.core.util.ByteUnits;
import cn.bmob.newim.util.IMLogger;

import com.koushikdutta.async.AsyncNetworkSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;

import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Socket Read 接收到数据处理器类
 * @ClassName: ReceiveDataHandler
 */
public class ReceiveDataHandler implements DataCallback {
	
	private final byte[] byteLen = new byte[4];
	
	// 已经截获包
	private final ReceivePackInfo packet = new ReceivePackInfo();
	
	RequestManager manager;
	
	// 当前连接管理
	private final IBTPHandlerConnection helper = BTPConnectionHelper.connectionObjects();
	
	AsyncNetworkSocket mSocket;
	
	Context context;
	
	public ReceiveDataHandler(Context context,AsyncNetworkSocket socket) {
		this.mSocket = socket;
		this.context = context;
		manager = RequestManager.getInstance(context);
	}
	
	@Override
	public void onDataAvailable(DataEmitter emitter,ByteBufferList bb) {
		try{
			SocketAddress address = mSocket.getRemoteAddress();
			// Called on every chunk; repeated registration for the same address keeps the existing
			// entry.
			helper.handlerIn(address, mSocket);
			int position = 0;
			// 可用数据长度
			int packetDataLen = 0;
			// 请求数据包
			byte[] packetData = bb.getAllByteArray();
			// 上次剩下不足4字节的长度头，接在本次数据前面重新解析
			if (packet.getReadLen() > 0 && packet.getReadLen() < 4) {
				packetData = ByteBuffer.allocate(packet.getReadLen() + packetData.length).put(packet.getContent()).put(packetData).array();
				packet.clear();
			}
			packetDataLen  = packetData.length;
			int realLen = packetData.length;
			while(packetDataLen > 0){
				int readLen = this.packet.getReadLen();
				// 如果读取长度有值，则判断是否为获取数据内容
				if (readLen > 0) {
					// Bytes are buffered from an earlier chunk. With exactly three, the first new
					// byte completes the length header. With four or more, the stored length is
					// used, or it is recomputed from the first four buffered bytes when none is
					// stored.
					if (readLen == 3) {
						IMLogger.i("接收不足3个字节:" + packet.getContent().length);
						byteLen[0] = packet.getContent()[0];
						byteLen[1] = packet.getContent()[1];
						byteLen[2] = packet.getContent()[2];
						byteLen[3] = packetData[0];
						int packetLen = ByteUnits.bytes2IntBE(byteLen);
						packet.setPacketLen(packetLen);
						packetDataLen = decoderBuffer(address, packetDataLen, readLen, packetLen, position, packetData);
						// The position is derived from the remaining count: with 30 bytes in the
						// chunk and 6 left unprocessed, the next frame starts at index 24.
						position = realLen - packetDataLen;
					}else {
						int packetLen = packet.getPacketLen();
						IMLogger.i("已经接收了4个以上的字节:" + packetLen);
						if (packetLen < 1) {
							byteLen[0] = packet.getContent()[0];
							byteLen[1] = packet.getContent()[1];
							byteLen[2] = packet.getContent()[2];
							byteLen[3] = packet.getContent()[3];
							packetLen = ByteUnits.bytes2IntBE(byteLen);
							IMLogger.i("包长度不足1：" + packetLen);
							packet.setPacketLen(packetLen);
						}
						packetDataLen = decoderBuffer(address, packetDataLen, readLen, packetLen, position, packetData);
						position = realLen - packetDataLen;
					}
					continue;
				}
				// 验证是否可以获取到内容长度
				if(packetDataLen < 4){
					// Fewer than 4 bytes are left, so they are kept as the tail that the next call
					// prepends.
					packet.setReadLen(packetDataLen);
					packet.setContent(Arrays.copyOfRange(packetData, position, realLen));
					break;
				}
				byteLen[0] = packetData[position + 0];
				byteLen[1] = packetData[position + 1];
				byteLen[2] = packetData[position + 2];
				byteLen[3] = packetData[position + 3];
				int packetLen = ByteUnits.bytes2IntBE(byteLen);
				packetDataLen = decoderBuffer(address, packetDataLen, 0, packetLen, position, packetData);
				position = realLen - packetDataLen;
			}
		}catch (Exception e) {
			e.printStackTrace();
			IMLogger.e("BTPReceiveDataHandler 异常：" + e.getMessage());
		}
	}
	/**
	 * 解析读取缓存
	 * @param key
	 * @param len
	 * @param readLen
	 * @param packetLen
	 * @param position
	 * @param packetData
	 * @return 剩余未处理的数据长度
	 */
	protected int decoderBuffer(SocketAddress key,int len, int readLen, int packetLen,int position, byte[] packetData) {
		// 包体至少包含10字节的头部，且长度加上4字节长度字段不可溢出
		if (packetLen < 10 || packetLen > Integer.MAX_VALUE - 4) {
			IMLogger.e("包长度无效：" + packetLen);
			packet.clear();
			return 0;
		}
		// readLen counts the buffered bytes including the length header, so a frame is complete
		// once the buffered bytes plus the new ones reach packetLen + 4.
		if ((len + readLen) >= (packetLen + 4)) {
			byte[] content = new byte[packetLen];
			// For example, 8 bytes buffered (4 header plus 4 body) with packetLen 20 means 4 body
			// bytes come from the buffer and 16 from the new data at position.
			if (readLen > 4) {
				byte[] readByte = packet.getContent();
				int i = 0;
				for (i = 0; i < readLen - 4; i++)
					content[i] = readByte[i + 4];
				for (i = 0; i < packetLen - readLen + 4; i++)
					content[i + readLen - 4] = packetData[i + position];
			} else {
				// The body starts 4 - readLen bytes after position: 4 with nothing buffered, 1
				// when three header bytes were buffered, and 0 when the whole header was.
				for (int i = 0; i < packetLen; i++)
					content[i] = packetData[i + position + 4 - readLen];
			}
			packet.clear();
			try {
				decoderSuccess(key, content);
			} catch (Exception e) {
				IMLogger.e(e);// 一个包出错不影响后面的包
			}
			// This is the remainder returned: with len 30, readLen 8 and packetLen 20, 14 new
			// bytes remain for the next frame.
			position = (len + readLen - packetLen - 4);
			len = position;
		} else {
			IMLogger.i("不足一个完整数据包..." + len + "," + readLen);
			// The frame is incomplete, so everything seen so far is buffered and 0 is returned,
			// which stops the loop until more data arrives.
			byte[] aryBuffer = new byte[len + readLen];
			if (readLen > 0) {
				byte[] readByte = packet.getContent();
				for (int i = 0; i < readLen; i++)
					aryBuffer[i] = readByte[i];
			}
			for (int i = 0; i < len; i++)
				aryBuffer[i + readLen] = packetData[i + position];

			packet.setContent(aryBuffer);
			packet.setReadLen(aryBuffer.length);
			len = 0;
		}
		return len;
	}
	
	/**
	 * The body layout is 2 bytes that are read but unused, a 4-byte command type, a 4-byte
	 * sequence id, then the payload; a packetLen of 20 gives a 10-byte payload.
	 */
	protected void decoderSuccess(SocketAddress key,byte[] packetData){
		byte[] vByte = new byte[2];
		vByte[0] = packetData[0];
		vByte[1] = packetData[1];
		ByteUnits.bytes2ShortBE(vByte);

		vByte = new byte[4];
		vByte[0] = packetData[2];
		vByte[1] = packetData[3];
		vByte[2] = packetData[4];
		vByte[3] = packetData[5];
		int commandType = ByteUnits.bytes2IntBE(vByte);

		vByte = new byte[4];
		vByte[0] = packetData[6];
		vByte[1] = packetData[7];
		vByte[2] = packetData[8];
		vByte[3] = packetData[9];
		int squenceId = ByteUnits.bytes2IntBE(vByte);

		byte[] data = new byte[((packetData.length - 2) - 4) - 4];
		for (int i = 0; i < data.length; i++)
			data[i] = packetData[(i + 10)];
		IDataPacket receivedata = new ReceivePacketData((short) squenceId, CommandType.getCommandType(commandType), data);
		ICommand cmd = helper.getACommand(key, squenceId);
		// 如果当前不存在，则在新指令集中获取
		if (cmd == null) {
			cmd = helper.getACommand(key, squenceId, CommandType.getCommandType(commandType));
		}
		//设置指令参数
		RequestObject request = manager.getRequestByCommandId(squenceId);
		// A response with no pending request still gets a new request object, so the command can
		// run.
		if(request==null){
			request = new RequestObject((short)squenceId, CommandType.getCommandType(commandType), null);
		}
		request.setResponseData(receivedata);
		//执行请求指令
		cmd.executeCommand(context,mSocket, request);
		//当前请求执行完毕之后，将当前连接的请求在socket指令集中的引用移除。
		if (cmd.isFinished()) {
			helper.removeACommand(key, cmd.commandID());
			cmd.clear();
            BmobIMClient.getInstance().requestManager.removeRequest(squenceId);
		}
	}
}
