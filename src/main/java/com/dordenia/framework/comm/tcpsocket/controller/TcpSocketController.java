package com.dordenia.framework.comm.tcpsocket.controller;

public class TcpSocketController {
}
