// Stand-in host for the kingdom mod: where the stand-in server prints what a player or operator would see.
package standin;

public final class Console {
    private static final StringBuilder CAPTURED = new StringBuilder();

    private Console() {
    }

    public static synchronized void print(String line) {
        System.out.println(line);
        CAPTURED.append(line).append('\n');
    }

    /** Everything printed since the last call. */
    public static synchronized String drain() {
        String text = CAPTURED.toString();
        CAPTURED.setLength(0);
        return text;
    }
}
