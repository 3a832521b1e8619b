/*
 * Part of the cloud server stand-in: the accounts, verification codes and files it keeps in memory.
 */
package stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** The last verification code sent to each phone number (the SMS gateway is a host: tests read it here). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Phone numbers whose last code was checked successfully. */
    public final Map<String, Boolean> verified = new ConcurrentHashMap<>();
    public final List<StoredFile> files = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10000001;

    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    public synchronized User addUser(String phoneNum, String pwdMd5) {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        u.phoneNum = phoneNum;
        u.pwdMd5 = pwdMd5;
        u.sk = hex(8);
        users.put(u.userId, u);
        return u;
    }

    public User byAccount(String account) {
        for (User u : users.values()) {
            if (account != null && (account.equals(u.phoneNum) || account.equals(u.userName))) {
                return u;
            }
        }
        return null;
    }

    /** Only a test's own call marks a user paid (for a year, its pay record): no endpoint can. */
    public void markPaid(String userId, int capacityGB, String activeTime) {
        User u = users.get(userId);
        u.isPayUser = 1;
        u.capacityGB = capacityGB;
        u.activeTime = activeTime;
        PayApi.recordPayment(u, PayApi.price(capacityGB, 12));
    }

    /** A new 6-digit code for the phone; returns its send time. */
    public String sendCode(String phoneNum) {
        codes.put(phoneNum, String.format("%06d", random.nextInt(1000000)));
        verified.remove(phoneNum);
        return now();
    }

    public boolean checkCode(String phoneNum, String code) {
        boolean ok = code != null && code.equals(codes.get(phoneNum));
        if (ok) {
            verified.put(phoneNum, true);
        }
        return ok;
    }

    public synchronized List<StoredFile> files(User u, String type) {
        List<StoredFile> list = new ArrayList<>();
        for (StoredFile f : files) {
            if (f.relativePath.startsWith(u.userId + "/") && (type == null || type.equals(f.type))) {
                list.add(f);
            }
        }
        return list;
    }

    public long usedBytes(User u, String type) {
        long sum = 0;
        for (StoredFile f : files(u, type)) {
            sum += f.length;
        }
        return sum;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
