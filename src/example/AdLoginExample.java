import com.sysazo.auth.domain.AdUser;
import com.sysazo.auth.infra.AuthService;
import com.sysazo.auth.infra.AuthServiceInterface;

/**
 * Logs the ID and password given as arguments in against AD and prints what comes back.
 */
public class AdLoginExample {
    public static void main(String[] args) {
        AuthServiceInterface auth = new AuthService();
        // Needs two arguments, ID then password; fewer throws ArrayIndexOutOfBoundsException.
        AdUser user = auth.adCall(args[0], args[1]);
        System.out.println(user);
        // A second, separate login with the same pair.
        System.out.println("adLogin: " + auth.adLogin(args[0], args[1]));
    }
}
