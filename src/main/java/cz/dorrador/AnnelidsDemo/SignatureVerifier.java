/*
 * Checks a purchase's signed JSON against a Base64 X.509 RSA public key using SHA1withRSA, and
 * returns true only when the signature matches. Empty input, a signature that is not Base64, and
 * key or signature errors return false. An invalid key spec throws IOException, and a missing
 * algorithm throws RuntimeException. log3 writes Crashlytics breadcrumbs, and the class also holds
 * a table of raw sound resource ids.
 */
package cz.dorrador.AnnelidsDemo;

import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureVerifier {

    public static boolean verifySignature(String publicKey, String signedData, String signature) throws IOException {
        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            log3("Purchase verification failed: missing data.");
            return false;
        }

        PublicKey key = null;
        try {
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String errorMsg = "Invalid key specification: " + e;
            log3(errorMsg);
            // Rethrown as IOException, which processPurchases catches and records.
            throw new IOException(errorMsg);
        }

        byte[] signatureBytes = new byte[0];
        try {
            // A signature that is not valid Base64 returns false instead of throwing.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            log3("Base64 decoding failed.");
            return false;
        }

        boolean result = false;
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the bytes of the JSON string as received.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                log3("Signature verification failed.");
                return false;
            } else {
                result = true;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            // InvalidKeyException and SignatureException are only logged; result stays false.
            log3("Invalid key specification.");
        } catch (SignatureException e) {
            log3("Signature exception.");
        }
        return result;
    }

    public static void log3(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * Raw audio resource ids in alphabetical order of name. Positions are what any index into this
     * array means, so inserting an entry shifts every later one.
     */
    public static final int[] soundResources = new int[] {
        R.raw.balloon_bounce,
        R.raw.bee_hive,
        R.raw.boing,
        R.raw.boing2,
        R.raw.boing3,
        R.raw.bomber,
        R.raw.cannon,
        R.raw.compressed_air,
        R.raw.dirtball,
        R.raw.drill,
        R.raw.dynamite_string,
        R.raw.energy_ring,
        R.raw.explosion1,
        R.raw.explosion2,
        R.raw.explosion3,
        R.raw.fire,
        R.raw.flag_delivered,
        R.raw.flag_pickup,
        R.raw.flamethrower,
        R.raw.glass_break,
        R.raw.gunshot,
        R.raw.item_throw,
        R.raw.laser,
        R.raw.lightsaber,
        R.raw.machinegun,
        R.raw.machinegun2,
        R.raw.metal_ding,
        R.raw.metal_hit,
        R.raw.missile,
        R.raw.nuclear_bomb,
        R.raw.nyan_cat,
        R.raw.phaser,
        R.raw.plop,
        R.raw.plop2,
        R.raw.rocket,
        R.raw.shotgun,
        R.raw.sniper_rifle,
        R.raw.snow_ball_splash,
        R.raw.splash,
        R.raw.stun_grenade_explosion,
        R.raw.stunned,
        R.raw.underwater,
        R.raw.worm_bounce,
        R.raw.worm_chomping,
        R.raw.worm_piece_land,
        R.raw.worm_splat
    };
}
