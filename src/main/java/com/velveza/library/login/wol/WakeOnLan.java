/*
 * Sends Wake-on-LAN magic packets for a saved Server. MACs come from getMacArray, or from
 * getMacAddr if none of them parse, and the list is built on the caller's thread. A worker thread
 * then broadcasts one packet per MAC and posts a toast to the main thread.
 */
package com.velveza.library.login.wol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.velveza.library.R;
import com.velveza.library.login.Server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Wake-on-LAN: sends the magic packet (6 x 0xFF, then the MAC 16 times) for each MAC address of
 * the NAS as a UDP broadcast.
 */
public class WakeOnLan {
	private static final String TAG = WakeOnLan.class.getSimpleName();

	/** Where the magic packets go: the LAN broadcast address and the discard port. */
	public static String BROADCAST_ADDRESS = "255.255.255.255";
	/**
	 * Public and not final, so other code can change the target before the next call.
	 */
	public static int PORT = 9;

	public static void wake_on_lan(final Context context, Server server) {
		final ArrayList<byte[]> macs = new ArrayList<byte[]>();
		for (String mac : server.getMacArray()) {
			addMac(macs, mac);
		}
		// getMacAddr is tried only when no entry of the array parsed. If neither gives a MAC, the
		// loop sends nothing and the toast reports failure.
		if (macs.isEmpty()) {
			addMac(macs, server.getMacAddr());
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sent = false;
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					socket.setBroadcast(true);
					InetAddress address = InetAddress.getByName(BROADCAST_ADDRESS);
					for (byte[] mac : macs) {
						// A 6-byte MAC gives 6 + 16 × 6 = 102 bytes.
						byte[] packet = new byte[6 + 16 * mac.length];
						for (int i = 0; i < 6; i++) {
							packet[i] = (byte) 0xff;
						}
						// Steps by the MAC length from offset 6, writing the 16 copies back to
						// back.
						for (int i = 6; i < packet.length; i += mac.length) {
							System.arraycopy(mac, 0, packet, i, mac.length);
						}
						socket.send(new DatagramPacket(packet, packet.length, address, PORT));
						// Set after the first send, so a failure on a later MAC still shows the
						// sent toast.
						sent = true;
					}
				} catch (Exception e) {
					Log.e(TAG, "wake_on_lan: " + e);
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
				final boolean ok = sent;
				// Toasts need the main looper, since this runs on the worker thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, ok ? R.string.login_wol_sent : R.string.login_wol_failed, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/** "10:BF:48:00:00:01" or "10-bf-48-00-00-01" to its 6 bytes; anything else is left out. */
	private static void addMac(ArrayList<byte[]> macs, String mac) {
		if (mac == null) {
			return;
		}
		// Splits on colon or hyphen; "10:BF:48:00:00:01" gives six parts, and a dotted form gives
		// one part and is dropped.
		String[] parts = mac.trim().split("[:\\-]");
		if (parts.length != 6) {
			return;
		}
		byte[] bytes = new byte[6];
		try {
			for (int i = 0; i < 6; i++) {
				// Parsed as hex, then cast to a byte: "BF" is 191 and is stored as -65.
				bytes[i] = (byte) Integer.parseInt(parts[i], 16);
			}
		} catch (NumberFormatException e) {
			return;
		}
		macs.add(bytes);
	}
}
