/*
 * Builds a trust manager that first asks the platform's X.509 trust manager for the given key
 * store. Only if that rejects a server chain is a lone certificate given a second check: it must
 * be within its dates and verify with its own public key. Client chains and accepted issuers go to
 * the standard manager alone.
 */
package com.velveza.library.login;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts what the given key store (null: the system's) trusts, and besides that the certificate a
 * NAS makes for itself: a single self-signed certificate whose signature holds and that is within
 * its validity dates.
 */
public class VelvezaX509TrustManager implements X509TrustManager {
	/**
	 * The first X509TrustManager the factory yields; never null once the constructor returns.
	 */
	private X509TrustManager standardTrustManager;

	public VelvezaX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keystore);
		// Only the first X509 manager is kept, and any later one is ignored.
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				standardTrustManager = (X509TrustManager) tm;
				break;
			}
		}
		if (standardTrustManager == null) {
			throw new NoSuchAlgorithmException("no X509TrustManager");
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		standardTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			standardTrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			// The fallback covers only a one-certificate chain; a longer chain keeps the standard
			// rejection.
			if (chain == null || chain.length != 1) {
				throw e;
			}
			X509Certificate cert = chain[0];
			try {
				// Dates are checked first, then the signature against the certificate's own key;
				// either failure rethrows the original error, not the new one.
				cert.checkValidity();
				cert.verify(cert.getPublicKey());
			} catch (GeneralSecurityException notSelfSigned) {
				throw e;
			}
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return standardTrustManager.getAcceptedIssuers();
	}
}
