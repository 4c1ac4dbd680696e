package org.fenlazo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;

/**
 * The console host in a temporary game folder, driven by console lines as a user types them. Each
 * run returns what the lines printed (standard output and the log).
 */
final class Host implements AutoCloseable {
    /** Lets nations afford claims and wars without hours of ticks. */
    static final String RICH = "[points]\npointsPerHourPerPlayer = 100\n";
    /** Three hours of play, the default playtime needed to found a nation. */
    static final String PLAY_3H = "tick 216000";

    final Path dir;
    MinecraftServer server;

    Host() throws Exception {
        this(RICH);
    }

    Host(String config) throws Exception {
        dir = Files.createTempDirectory("fenlazo");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/fenlazo-common.toml"), config);
        server = Main.start(dir);
    }

    String run(String... lines) {
        return capture(() -> {
            for (String line : lines) Main.run(server, line);
        });
    }

    /** What the action printed, to standard output or the log. */
    static String capture(Runnable action) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(buf, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String printed = buf.toString(StandardCharsets.UTF_8);
        out.print(printed);
        return printed;
    }

    /** Players who join together and play three hours, then each founds a nation named after the list. */
    void nations(String... playerAndNation) {
        for (int i = 0; i < playerAndNation.length; i += 2) run("join " + playerAndNation[i] + " " + (i * 400 + 8) + " 64 8");
        run(PLAY_3H);
        for (int i = 0; i < playerAndNation.length; i += 2) run(playerAndNation[i] + "> /nation create " + playerAndNation[i + 1]);
    }

    NairSavedData data() {
        return NairSavedData.get(server);
    }

    Nation nation(String nameOrTag) {
        return data().findNationByNameOrAbbr(nameOrTag);
    }

    void restart() throws Exception {
        Main.stop(server);
        server = Main.start(dir);
    }

    @Override
    public void close() throws IOException {
        Main.stop(server);
        try (var files = Files.walk(dir)) {
            for (Path p : files.sorted((a, b) -> b.compareTo(a)).toList()) Files.delete(p);
        }
    }

    static List<String> lines(String printed) {
        return printed.lines().toList();
    }
}
