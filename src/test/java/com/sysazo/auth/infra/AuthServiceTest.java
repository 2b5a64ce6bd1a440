/*
 * Checks AuthService's AD login against a live directory: adCall must return the user's attributes
 * on success and a specific message for each kind of failure, and adLogin must answer with a
 * boolean. Connection leaks are caught by counting established connections to the AD port before
 * and after the calls and requiring the counts to match.
 */
package com.sysazo.auth.infra;

import com.sysazo.auth.domain.AdUser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs against the Samba AD that src/test/ad/start-ad.sh starts for corp.example.
 */
public class AuthServiceTest {
    /**
     * Password the test accounts accept, so only a wrong or empty password, or the account's own
     * state, makes a login fail.
     */
    private static final String PW = "Passw0rd!";
    private final AuthServiceInterface auth = new AuthService();

    @Test
    public void adCallReturnsTheUsersAttributes() throws IOException {
        // Taken before the call, so a connection adCall leaves open raises the second count.
        long connections = connectionsToAd();
        AdUser user = auth.adCall("alice", PW);
        assertEquals(connections, connectionsToAd(), "connection left open");
        assertTrue(user.isSuccess(), user.getMessage());
        assertEquals("Alice Kim", user.getDisplayName());
        assertEquals("Alice Kim", user.getCn());
        assertEquals("010-1234-5678", user.getMobile());
        assertEquals("alice@corp.example", user.getMail());
        assertEquals("02-123-4567", user.getTelephoneNumber());
        assertEquals("Engineer", user.getTitle());
    }

    @Test
    public void adCallTellsWhyTheLoginFailed() throws IOException {
        long connections = connectionsToAd();
        // Each account here is in a different state, and adCall must report that state's exact
        // message; an empty password gets its own message.
        assertFailure("ID와 비밀번호가 일치하지 않습니다.확인 후 다시 시도해 주십시오.", "alice", "wrong");
        assertFailure("사용자는 암호를 재설정해야합니다.", "bob", PW);
        assertFailure("입력한 ID는 비활성화 상태 입니다.", "carol", PW);
        assertFailure("AD에서 계정이 만료됨", "dave", PW);
        assertFailure("ID와 PW를 입력해주세요.", "alice", "");
        assertEquals(connections, connectionsToAd(), "connection left open");
    }

    @Test
    public void adLoginAnswersYesOrNo() {
        assertTrue(auth.adLogin("alice", PW));
        assertFalse(auth.adLogin("alice", "wrong"));
    }

    /**
     * Checks the exact message text as well as the failure flag.
     */
    private void assertFailure(String message, String userId, String password) {
        AdUser user = auth.adCall(userId, password);
        assertFalse(user.isSuccess());
        assertEquals(message, user.getMessage());
    }

    // Established TCP connections to port 389 (0185) on this machine.
    private static long connectionsToAd() throws IOException {
        long count = 0;
        // Reads both tables because the client may connect over IPv4 or IPv6.
        for (String table : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
            try (Stream<String> lines = Files.lines(Path.of(table))) {
                // Counts matching lines in each table and adds them to the total.
                count += lines.filter(line -> line.contains(":0185 01 ")).count();
            }
        }
        return count;
    }
}
