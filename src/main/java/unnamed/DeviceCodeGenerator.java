/*
 * Builds a 29-character code from the device's ANDROID_ID and Build.SERIAL. The identifier is
 * hashed, put after a skin byte and before a check byte, and XORed with a passphrase. The result
 * is then split into 5-bit groups, each of which indexes a dictionary. generateDeviceCode supplies
 * skin 0 and takes the dictionary and passphrase from PasswordManager.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.brilefen.wallet.util.PasswordManager;

import java.util.Arrays;

public class DeviceCodeGenerator {

	/**
	 * 使用给定字典对手机设备标识进行编码。生成的兑换代码长度为29字符。
	 *
	 * @param context      context
	 * @param skinId       皮肤ID，写在编码数据的首字节
	 * @param dictionary   编码所用字典，每个5位的值对应其中一个字符
	 * @param redeemSalt   与编码数据逐字节异或的口令
	 * @return 兑换代码
	 */
	public static String encodeDeviceCode(Context context, byte skinId, String dictionary, String redeemSalt) {
		byte[] u = HashUtils.hash(getDeviceIdentifier(context));
		if (u.length > 16) // 最多取前16字节
			u = Arrays.copyOfRange(u, 0, 16);

		//18字节：皮肤ID + 设备标识 + 校验字节
		ByteWriter skinAndUHash = ByteWriter.allocate(18);
		skinAndUHash.putByte(skinId);
		skinAndUHash.putBytes(u);
		// The check byte is ByteWriter.checksum() reduced modulo 127.
		skinAndUHash.putByte((byte) (skinAndUHash.checksum() % 127));
		byte[] passphrase = redeemSalt.getBytes();
		for (int i = 0; i < skinAndUHash.bytes.length; i++) {
			// The passphrase repeats cyclically, so byte i is XORed with passphrase byte i modulo
			// the passphrase length.
			skinAndUHash.bytes[i] = (byte) (skinAndUHash.bytes[i] ^ passphrase[i % passphrase.length]);
		}

		// Get the base32 representation of skn and u

		byte[] indexes = new byte[29] ;
		// Bits are read least significant first and packed into consecutive 5-bit groups. Bit j of
		// byte i is overall bit i*8+j; for example, byte 1 bit 2 is bit 10, which is group 2,
		// position 0. The 18 bytes give 144 bits, which fill 28 groups plus 4 bits of the 29th.
		for (int i = 0; i < skinAndUHash.bytes.length; i++) {
			for (int j = 0; j < 8; j++) {
				int charIndex = (i * 8 + j) / 5; // 每5位对应一个base32字符
				int bitIndex = (i * 8 + j) % 5;
				byte bitValue = (byte) Math.pow(2, j); // 位掩码
				bitValue = (byte) ((skinAndUHash.bytes[i] & bitValue) == bitValue ? 1 : 0); // 取出该位的值
				indexes[charIndex] = (byte) (indexes[charIndex] | (bitValue << bitIndex)); // 按位或写入对应字符
			}
		}

		StringBuilder sb = new StringBuilder();
		// Each group value is 0 to 31, so the dictionary needs at least 32 characters.
		for (int i = 0; i < indexes.length; i++)
			sb.append(dictionary.charAt(indexes[i]));

		return sb.toString();
	}

	public static String generateDeviceCode(Context context) {
		return encodeDeviceCode(context.getApplicationContext(), (byte) 0, PasswordManager.getRedeemDictionaryFromNative(), PasswordManager.getRedeemPasswordFromNative());
	}

	public static String getDeviceIdentifier(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
	}
}
