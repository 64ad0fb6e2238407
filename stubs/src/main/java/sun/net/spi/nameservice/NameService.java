/*
 * Stand-in for the Java 8 internal interface sun.net.spi.nameservice.NameService (the resolvers of
 * java.net.InetAddress), which Java 9 and later no longer have: only the members that the program
 * calls. On this JDK InetAddress holds no "nameServices" list, so net.ProxyManager finds no resolvers
 * to swap and, as its code provides, leaves name resolution alone.
 */
package sun.net.spi.nameservice;

import java.net.InetAddress;
import java.net.UnknownHostException;

public interface NameService {

	InetAddress[] lookupAllHostAddr(String host) throws UnknownHostException;

	String getHostByAddr(byte[] addr) throws UnknownHostException;
}
