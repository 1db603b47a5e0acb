// Stand-in for the calling cloud's account and token service (not the real cloud): accounts read
// from a small properties file, access/refresh tokens and one-time keys kept in memory.
package gateway;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Accounts, one a line: {@code user@app.acc.domain=password,Display Name}. Checks the digests the
 * client sends and issues tokens with lifetimes in seconds.
 */
final class Accounts {
    /** Login codes sent in loginFailed / refreshOauthTokenFailed. */
    static final int OK = 0;
    static final int ONE_TIME_KEY = 302;
    static final int WRONG_PASSWORD = 401;
    static final int NO_USER = 404;
    static final int WRONG_STATE = 491;
    static final int BUSY = 503;
    static final int TOKEN_EXPIRED = 701;

    /** How long a one-time key can be used, in ms. */
    static final long ONE_TIME_KEY_TTL = 60_000;

    static final class Account {
        final String user;
        final String password;
        final String displayName;

        Account(String user, String password, String displayName) {
            this.user = user;
            this.password = password;
            this.displayName = displayName;
        }
    }

    /** One issued pair; both tokens are dropped when the pair is refreshed. */
    static final class Tokens {
        final String user;
        final String accessToken;
        final String refreshToken;
        final long accessExpiresAt;
        final long refreshExpiresAt;

        Tokens(String user, String accessToken, String refreshToken, long accessExpiresAt, long refreshExpiresAt) {
            this.user = user;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.accessExpiresAt = accessExpiresAt;
            this.refreshExpiresAt = refreshExpiresAt;
        }
    }

    private final Map<String, Account> accounts;
    private final Map<String, Tokens> byAccess = new HashMap<>();
    private final Map<String, Tokens> byRefresh = new HashMap<>();
    // user -> {key, expiry}
    private final Map<String, Object[]> oneTimeKeys = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    final long accessTtl;
    final long refreshTtl;

    private Accounts(Map<String, Account> accounts, long accessTtl, long refreshTtl) {
        this.accounts = accounts;
        this.accessTtl = accessTtl;
        this.refreshTtl = refreshTtl;
    }

    static Accounts load(Path file, long accessTtl, long refreshTtl) throws IOException {
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            props.load(in);
        }
        Map<String, Account> accounts = new LinkedHashMap<>();
        for (String user : props.stringPropertyNames()) {
            String value = props.getProperty(user);
            int comma = value.indexOf(',');
            String password = comma < 0 ? value : value.substring(0, comma);
            String displayName = comma < 0 ? user.substring(0, user.indexOf('@') < 0 ? user.length() : user.indexOf('@')) : value.substring(comma + 1).trim();
            accounts.put(user, new Account(user, password, displayName));
        }
        return new Accounts(accounts, accessTtl, refreshTtl);
    }

    Account find(String user) {
        return user == null ? null : accounts.get(user);
    }

    int size() {
        return accounts.size();
    }

    /** The digest LoginTask sends: lowercase hex MD5 of "name:melbevex.com:password", name before "@". */
    static String passwordDigest(Account account) {
        return md5(account.user.substring(0, account.user.indexOf('@')) + ":melbevex.com:" + account.password);
    }

    /** The digest a one-time-key login must send: MD5 of key + "|" + the password digest. */
    static String oneTimeKeyDigest(Account account, String key) {
        return md5(key + "|" + passwordDigest(account));
    }

    static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newSecret() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    synchronized Tokens issue(String user) {
        long now = System.currentTimeMillis();
        Tokens tokens = new Tokens(user, newSecret(), newSecret(), now + accessTtl * 1000, now + refreshTtl * 1000);
        byAccess.put(tokens.accessToken, tokens);
        byRefresh.put(tokens.refreshToken, tokens);
        return tokens;
    }

    /** OK, WRONG_PASSWORD for an unknown token or another user's, TOKEN_EXPIRED past its expiry. */
    synchronized int checkAccessToken(String user, String accessToken) {
        Tokens tokens = accessToken == null ? null : byAccess.get(accessToken);
        if (tokens == null || !tokens.user.equals(user)) {
            return WRONG_PASSWORD;
        }
        return System.currentTimeMillis() > tokens.accessExpiresAt ? TOKEN_EXPIRED : OK;
    }

    /**
     * Finds the pair of a refresh token; null when unknown or expired (see refreshCode). A found
     * pair is dropped, so each refresh token works once.
     */
    synchronized Tokens takeRefresh(String refreshToken) {
        Tokens tokens = refreshToken == null ? null : byRefresh.get(refreshToken);
        if (tokens == null || System.currentTimeMillis() > tokens.refreshExpiresAt) {
            return null;
        }
        byRefresh.remove(tokens.refreshToken);
        byAccess.remove(tokens.accessToken);
        return tokens;
    }

    /** The failure code for a refresh token that takeRefresh refused. */
    synchronized int refreshCode(String refreshToken) {
        return refreshToken != null && byRefresh.containsKey(refreshToken) ? TOKEN_EXPIRED : WRONG_PASSWORD;
    }

    synchronized String newOneTimeKey(String user) {
        String key = newSecret();
        oneTimeKeys.put(user, new Object[]{key, System.currentTimeMillis() + ONE_TIME_KEY_TTL});
        return key;
    }

    /** Checks a one-time-key login; the key is used up by any attempt. */
    synchronized int checkOneTimeKey(Account account, String digest) {
        Object[] entry = oneTimeKeys.remove(account.user);
        if (entry == null || System.currentTimeMillis() > (Long) entry[1]) {
            return WRONG_PASSWORD;
        }
        return oneTimeKeyDigest(account, (String) entry[0]).equals(digest) ? OK : WRONG_PASSWORD;
    }
}
