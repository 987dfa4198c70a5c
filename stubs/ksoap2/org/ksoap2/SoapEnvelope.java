/*
 * Stand-in for the ksoap2 library, which no registry reachable here serves: only what
 * LoginActivity's GetServerVersionCall uses, written from that caller. A SOAP envelope's version.
 */
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.1 */
	public static final int VER11 = 110;

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
