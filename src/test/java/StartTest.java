import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void showsTheLoginScreen() throws Exception {
        Choibai app = Harness.start();
        assertTrue(Harness.current() instanceof LoginScreen);
    }
}
