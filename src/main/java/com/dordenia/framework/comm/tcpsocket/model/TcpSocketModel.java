package com.dordenia.framework.comm.tcpsocket.model;

public class TcpSocketModel {
}
