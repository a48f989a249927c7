package unnamed;

// Stand-in for the game's audio: there is no audio device or sound file, so it names the sound on
// standard output.
public final class Sounds {
    public void play(final int id) {
        System.out.println("sound " + id);
    }
}
