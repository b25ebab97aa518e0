package kr.co.selreren.gchat;

import java.lang.reflect.Field;

/** Test helper: each test starts on its own empty chat database. */
final class ChatTests {
    private ChatTests() {
    }

    /** GchatDatabase keeps its first instance for the process; a test's new app gets a new one. */
    static void freshDatabase() {
        try {
            Field instance = GchatDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
