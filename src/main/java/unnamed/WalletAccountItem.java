package unnamed;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;

/**
 * One row of the wallet manager list: an account with its wallet, the section it is listed
 * under and whether it opens that section (and so carries the section header).
 */
public class WalletAccountItem {
    /**
     * The fields are public and the setters do nothing more, so either way of filling a row works.
     */
    public QWWallet wallet;
    public QWAccount account;
    public int sectionType;
    /**
     * The list shows the section header only on the row where this is true.
     */
    public boolean firstInSection;

    public QWWallet getWallet() {
        return wallet;
    }

    public void setWallet(QWWallet wallet) {
        this.wallet = wallet;
    }

    public QWAccount getAccount() {
        return account;
    }

    public void setAccount(QWAccount account) {
        this.account = account;
    }

    public int getSectionType() {
        return sectionType;
    }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }

    public boolean isFirstInSection() {
        return firstInSection;
    }

    public void setFirstInSection(boolean firstInSection) {
        this.firstInSection = firstInSection;
    }
}
