package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the last TRON account fetched for each address (the account message: balance, frozen
 * bandwidth list, account resource with the energy stake) and answers the freeze and send
 * screens' questions about frozen amounts, bandwidth and energy from it.
 */
public final class AccountSyncNotifier {

    /**
     * Each key is an address; its value is the account message's bytes in base64 without line
     * breaks.
     */
    private static final String PREFS = "trx_account_resource";

    /** Free bandwidth every account gets per day (TRON's FREE_NET_LIMIT). */
    public static final long FREE_NET_LIMIT = 5000L;
    /** Bandwidth points and energy one frozen TRX gives, as on the main network. */
    public static final long NET_PER_TRX = 1L;
    /**
     * Both rates are per whole TRX; sun amounts are divided by SUN_PER_TRX before multiplying.
     */
    public static final long ENERGY_PER_TRX = 25L;

    private static final long SUN_PER_TRX = 1000000L;

    private AccountSyncNotifier() {
    }

    public static void saveAccount(Context context, String address, Telemetry account) {
        // Replaces any earlier copy for the address. apply writes in the background.
        prefs(context).edit()
                .putString(address, Base64.encodeToString(account.toByteArray(), Base64.NO_WRAP))
                .apply();
    }

    private static Telemetry getAccount(Context context, String address) {
        String saved = prefs(context).getString(address, null);
        // A missing or unreadable entry gives the default instance, so readings come out as zero
        // or empty, never null.
        if (saved == null) {
            return Telemetry.getDefaultInstance();
        }
        try {
            return Telemetry.parser().parseFrom(Base64.decode(saved, Base64.NO_WRAP));
        } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
            return Telemetry.getDefaultInstance();
        }
    }

    /** Frozen-for-bandwidth entries: min is the frozen amount in sun, max the expiry time. */
    public static List<Telemetry.Range> getFrozenBandwidthList(Context context, String address) {
        List<Telemetry.Range> list = getAccount(context, address).getSpans();
        return list == null ? Collections.emptyList() : list;
    }

    /** Frozen-for-energy entry: min is the frozen amount in sun, max the expiry time. */
    public static Telemetry.Range getFrozenEnergy(Context context, String address) {
        return getAccount(context, address).getConfig().getRule();
    }

    public static BandwidthResource getBandwidth(Context context, String address) {
        Telemetry account = getAccount(context, address);
        long frozen = 0L;
        for (Telemetry.Range range : getFrozenBandwidthList(context, address)) {
            frozen += range.getMin();
        }
        // The division truncates before the multiply. For example, 2,500,000 sun gives 2 TRX, so
        // the limit is 2.
        long limit = frozen / SUN_PER_TRX * NET_PER_TRX;
        return new BandwidthResource(FREE_NET_LIMIT, account.sampleCount_, limit, account.requestCount_);
    }

    public static EnergyResource getEnergy(Context context, String address) {
        Telemetry.Config resource = getAccount(context, address).getConfig();
        // Example: 10,000,000 sun is 10 TRX, times 25 gives 250 energy. 1,999,999 sun gives only
        // 25.
        long limit = resource.getRule().getMin() / SUN_PER_TRX * ENERGY_PER_TRX;
        return new EnergyResource(limit, resource.limit_);
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the application context, so a short-lived activity is not held.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
