/*
 * Keeps only the socket's output stream. Each send writes and flushes its bytes at once, then
 * prints the text form.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

// The TCP connection to the game server. Each send also shows its text form on standard output.
public final class Connection {
    private final OutputStream output;
    public double loadFactor;

    public Connection(final String host, final int port) throws IOException {
        this.output = new Socket(host, port).getOutputStream();
    }

    /**
     * data goes out exactly as given; text is only printed.
     */
    public void sendBinary(final byte[] data, final String text) {
        this.send(data, text);
    }

    public void sendText(final String text) {
        // Text messages go out as newline-terminated UTF-8 lines.
        this.send((text + "\n").getBytes(StandardCharsets.UTF_8), text);
    }

    private void send(final byte[] data, final String text) {
        try {
            this.output.write(data);
            this.output.flush();
        }
        catch (final IOException e) {
            // Wrapped so that senders need not declare IOException; nothing is printed when the
            // write fails.
            throw new UncheckedIOException(e);
        }
        System.out.println(text);
    }
}
