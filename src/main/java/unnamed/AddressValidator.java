package unnamed;

/**
 * Ethereum-side address checks: 0x + 40 hex for accounts and ERC20 contracts, 0x + 48 hex for
 * QuarkChain addresses, short hex ids for QuarkChain native tokens, base58 T-addresses for TRC20.
 */
public final class AddressValidator {

    private AddressValidator() {
    }

    private static boolean isHex(String s) {
        return s != null && !s.isEmpty() && s.matches("[0-9a-fA-F]+");
    }

    private static boolean prefixedHex(String address, int length) {
        return address != null && address.startsWith("0x") && address.length() == length + 2
                && isHex(address.substring(2));
    }

    public static boolean isEthAddress(String address) {
        // Trims first, but the prefix must be a lower-case 0x; 0X is rejected.
        return prefixedHex(address == null ? null : address.trim(), 40);
    }

    public static boolean isValidEthereumAddress(String address) {
        return isEthAddress(address);
    }

    public static boolean isEthereumAddress(String address) {
        return isEthAddress(address);
    }

    public static boolean isValidAddress(String address) {
        return isEthAddress(address);
    }

    /** The 40 hex digits without the 0x prefix. */
    public static boolean isValidAddressFormat(String address) {
        // Unlike isEthAddress, takes the bare 40 digits; a 0x-prefixed address fails.
        return address != null && address.trim().length() == 40 && isHex(address.trim());
    }

    public static boolean isQkcAddress(String address) {
        return prefixedHex(address == null ? null : address.trim(), 48);
    }

    /** QuarkChain native tokens are named by a short hex id such as 0x8bb0, not a contract. */
    public static boolean isNativeTokenAddress(String address) {
        // Not trimmed. Lengths 3 to 41 allow 1 to 39 hex digits, so a 40-digit contract address is
        // never a native id.
        return address != null && address.startsWith("0x") && address.length() > 2
                && address.length() < 42 && isHex(address.substring(2));
    }

    public static boolean isTrc20Address(String address) {
        return AddressFormatValidator.isValidTronAddress(address);
    }
}
