package com.ralvaren.activity.hub;

import android.util.Log;

import com.ralvaren.bean.LocalHubBean;
import com.ralvaren.utils.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class UDPSendAndReceive {
    /** The model line of a hub's reply. */
    public static final String MODEL = "Skylink HUB";
    private static final int TIMEOUT = 200;        // 超时
    /**
     * With 0, replies are read on the same ephemeral socket the broadcast went out on.
     */
    private int iReceivePort = 0;    // 消息接收端口(如果为0表示使用发送的端口)
    private List<LocalHubBean> localHubBeanL;

    /**
     * Sends mess to remoteIp:iSendPort again and again until, once a hub was found, a reply gives
     * no hub that is not already in the list. Each reply line that has "Skylink HUB" and at least
     * three lines before it gives a hub built from the IP, hub id and version on those three lines.
     * One search runs at a time, as each fills localHubBeanL.
     */
    public synchronized List<LocalHubBean> doUdpFind(String mess, int iSendPort, String remoteIp) {
        boolean flag = true;
        DatagramSocket socketSend;
        DatagramSocket socketReceive;

        try {
            // 发送和接收
            socketSend = new DatagramSocket();
            if (iReceivePort == 0) {
                socketReceive = socketSend;            // 发送和接收共用一个端口
                Log.i("", "socketSend = socketReceive");
            } else {
                socketReceive = new DatagramSocket(iReceivePort);
            }
            // Each receive waits at most 200 ms before it throws a timeout.
            socketReceive.setSoTimeout(TIMEOUT);
            socketSend.setBroadcast(true);
            //发送数据
            byte[] sendBuf = mess.getBytes();
            // Replies longer than 512 bytes are cut short.
            byte[] recvBuf = new byte[512];

            InetAddress addr = InetAddress.getByName(System.getProperty("ralvaren.hub.address", remoteIp));
            DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, addr, iSendPort);
            int len;

            localHubBeanL = new ArrayList();
            // The loop ends only when flag becomes false. A receive timeout closes both sockets
            // but leaves flag true, so the next send fails on the closed socket and goes to the
            // outer catch.
            while (flag) {
                socketSend.send(sendPacket);
                DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);
                try {
                    socketReceive.receive(recvPacket);
                    String revServerMess = new String(recvPacket.getData(), recvPacket.getOffset(), recvPacket.getLength());
                    Log.i("UDPSendAndReceive", revServerMess);
                    Utils.saveCrashInfo2File("UDPSendAndReceive", revServerMess);
                    String[] mess_txt = revServerMess.split("\n");
                    len = mess_txt.length;
                    int found = localHubBeanL.size();
                    for (int i = 0; i < len; i++) {
                        if (i >= 3 && mess_txt[i].contains(MODEL)) {
                            LocalHubBean localHubBean = new LocalHubBean();
                            localHubBean.setIp(mess_txt[i - 3]);
                            localHubBean.setHubId(mess_txt[i - 2]);
                            localHubBean.setVersion(mess_txt[i - 1]);
                            if (!localHubBeanL.contains(localHubBean)) {
                                localHubBeanL.add(localHubBean);
                            }
                        }

                    }
                    // Every hub answers each broadcast, so once a reply adds no new hub all that
                    // answer have been heard. Example: a hub's reply adds it the first time, and
                    // its answer to the second broadcast adds nothing, which stops the loop.
                    if (found > 0 && found == localHubBeanL.size()) {
                        try {
                            socketSend.close();
                            socketReceive.close();
                            flag = false;
                        } catch(Exception e) {
                            flag = false;
                            e.printStackTrace();
                            socketSend.close();
                            socketReceive.close();
                            Log.i("", "udp receive timeout:");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    socketSend.close();
                    socketReceive.close();
                    Log.i("", "udp receive timeout:");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // What is returned is whatever was collected before the loop ended, each hub once, and it
        // may be empty.
        return localHubBeanL;
    }

}
