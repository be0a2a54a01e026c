/*
 * Validates a TLS server's certificate chain in three stages and rejects on the first failure. The
 * chain must be non-null and non-empty, every trust manager from the platform's default factory
 * must accept it, and at least one certificate in it must carry a public key whose hex form equals
 * one of five fixed keys. Passing the platform check alone is not enough, nor is a matching key
 * alone; both must hold.
 */
package com.norletec.application.utils;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PinnedTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        // Each rejection below is raised by dereferencing a null string
        //Null or blank certificates check
        if (chain == null) {
            String s = null;
            s.equals("1");
        }
        if (chain.length <= 0) {
            String s = null;
            s.equals("1");
        }

        try {
            // Initialising with a null KeyStore loads the platform's default trusted roots, so
            // this stage is ordinary chain validation against the system authorities.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init((KeyStore) null);

            // Every returned manager must accept the chain; any exception, including one from the
            // cast, lands in the catch below and becomes a rejection.
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
            }
        } catch (Exception e) {
            String s = null;
            s.equals("1");
        }

        // At least one certificate in the chain must carry one of the pinned public keys
        boolean hashValid = false;
        // The loop checks every certificate without stopping early, so a match on a leaf,
        // intermediate or root key counts equally.
        for (int i = 0; i < chain.length; i++) {
            X509Certificate cert = chain[i];

            PublicKey key = cert.getPublicKey();
            // getEncoded gives the key in its standard X.509 SubjectPublicKeyInfo form, so the
            // whole encoded key, algorithm header included, is compared rather than a digest.
            byte[] publicKey = key.getEncoded();
            // Reads the bytes as a non-negative number; toString(16) drops leading zeros and emits
            // lowercase, e.g. bytes 0x0A,0xFF give "aff", and equalsIgnoreCase below makes letter
            // case irrelevant.
            String keyStr = new BigInteger(1, publicKey).toString(16);
            if (keyStr.equalsIgnoreCase("30820122300d06092a864886f70d01010105000382010f003082010a0282010100f15956aa15808ce68f432a510b827b9a6d24dcaa0d78492c4682384bda64937e6cecd94407023e26470814e7077943a5db67393533a743a7593dc00b5acd2f0237ea878326366cc503fafc0367a20bcb795bce48f8407bd002215a9b7b3b7fa2e1f39513f3b3d5734d49aea029de9e38fd0641af7001f43c82325ec9840a65623a6f6eb19abe0e11f888a97c15d2cf4e0821a735235f054dcf6aba2d2c90dbbfc1c63ab8613791248189fe38996e710d099b4dcd09b6dd1ed9168b562a40fff9f60c8f5bf6a5e4fd768f5750a4d367cdc142c8fc4eb7db3199bfc76e592d038736b03b2f6232aafa127f4a75c89538404a76f86f513727829cac55f8d47659a10203010001"))
                hashValid = true;
            if (keyStr.equalsIgnoreCase("30820122300d06092a864886f70d01010105000382010f003082010a0282010100be62a042f40ff3b66266bb7476ba3a1db3ae50f48cae486252164b44288aabef88c83489e2f154fca21d30dc2b0d9ac233bb8f0fed5ba2cb4106f1ee9f88cf5a6ff5f112dfa1d99ec917af72429d3b4c3090bc09bb5f5e7a4a570c2acb6cf87e3bc5e7b448229f4782b9674b035c473681b708ca3955aead7302a5453e1d7825fab6f94b36e58cb72e29e3397a172e56ed806c495f81a247c61b65b92b6e64a83514162b359db49a90f795618b69393b5f72fe9ede21ef56e3f40777606854b5cdaa42de0b4d17d0acf534164bc08c31403db641a454525a01470ce24d167a922f93c5595157d4a868ef1a248dfebfcd876f71661d0080a74b24b75e0967718d0203010001"))
                hashValid = true;
            if (keyStr.equalsIgnoreCase("30820122300d06092a864886f70d01010105000382010f003082010a0282010100c9c0e50b11b8d8201edffaba98f3cfa713cabe881b8977958ce36385dc89e6fe8385a6d0f54f23e6deb419688318fc1fdb93075b6c3a0b752a5afd7f8b2e754dc79114d2ced67ba62c1497fa879c5299a021acd7aed151fda263f13e67ea06643368d7bd847bf9f7f1002bd2a708f354fe88442e052d20a4ef253e62de4b24c94890651fa4d49e8e33822c2001210bdaefa5f8e5cc8b7ec71b432190a629cc8c76fd6a1db237ce281784788aa07739868b560cc1d716b57716f5117359b69ed126a70da0024f6b2d75e54400a03a185b740a45534b65a13441045c0a8fcb281f669a8cb8d173d60db01765232200d6894cb123b9b9fadb3fdb60189fd8288bbf0203010001"))
                hashValid = true;

            if (keyStr.equalsIgnoreCase("30820122300d06092a864886f70d01010105000382010f003082010a0282010100f9d679546410ca7d3c25719e741468174adc52bb878945baf8579993d55c93e90ccaa87e552428ff3e58af3a53379a4e5bda820cd9d0cebeac3ddd97c3a392da1d7242e2efecf222884acad466872dcc368abb062f926ac0421dfbdfffcf696e45429295d089e34d438ad2161f238244b7a9d7b44014f3a216ab23addea80a920ca2b0ac164a4d7a250a0e32e1d700181b846a0080225f3854447f145de1aa05a4b04a1257b744ac83462ea5dbb32e4146ad6f5bc4e036f007f6601a61f12b8f5320980fe04f4239a5776d41306bb4593850840cd029f39e36663da84d6aa7c7afeed6044bf6fa51761f6205bb9282fbd8fbee4562d1e8cfbde66efa71ee9cbb0203010001"))
                hashValid = true;

            if (keyStr.equalsIgnoreCase("30820122300d06092a864886f70d01010105000382010f003082010a0282010100b2a04d7a7ce34738b8b314f86955130abd84cc86f4281e19ad4a7e42f17e40bf3daa403cd4c9e20251f9ffe25052f512de141da18cab37f6e74d0a2df9faba1b1f0149b66de43e59bf7b730f2428526c8d6ecd41dceb7d8c7e4b652d020850c9dab39362f27bcd267d272e0525f2726669a8c97b9646069e44945d00d1731080efb79e00940e29f618c958a144b665572ab17b3814a637445f0ff18f8af89796a9c3f2676517e4ed016a0d98d93616e8bfd849cc02752371882a902093ad1b80d0b36c19f017a9a15eac4d7a3352ace4aedaee52a63158fdba8e0aba4c253ac4ba169c846d67360e79755a8061d4e2cf53dbfd662ef4077c079714617be2f83f0203010001"))
                hashValid = true;

        }
        // The flag stays false unless some certificate matched one of the five keys.
        if (!hashValid) {
            String s = null;
            s.equals("1");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
