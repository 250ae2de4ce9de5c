// Stand-in host (not game API): the start. Loads the mod on both sides, makes a world with one player, runs some
// ticks and exits.
package standin;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Loader.load();
        Game game = new Game();
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 40;
        game.ticks(ticks);
        System.out.println("Stand-in game ran " + ticks + " ticks with " + game.world.entities().size() + " entity in the world.");
    }
}
