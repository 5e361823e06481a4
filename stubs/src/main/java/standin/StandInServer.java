// Stand-in for the Paper server: loads a plug-in jar as a server does and lets typed lines play
// players and the console. It holds no logic of the plug-in.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Commands, events and delayed tasks all run on one main thread; a tick is 50 ms. Every message
 * a receiver gets is printed as plain text, each line behind the receiver's name.
 */
public final class StandInServer implements Server, PluginManager {
    private final Path pluginPath;
    private final File workDir;
    private final PrintStream out;
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final CommandSender console = new Receiver("CONSOLE");
    private JavaPlugin plugin;

    /** The plug-in is a jar, or a folder of classes (tests). */
    public StandInServer(Path pluginPath, File workDir, PrintStream out) {
        this.pluginPath = pluginPath;
        this.workDir = workDir;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Path.of(args[0]), new File("."), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.handle(line);
        }
        server.stop();
    }

    /** Reads plugin.yml, loads its main class, registers its commands and enables it. */
    public void start() throws Exception {
        Bukkit.setServer(this);
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginPath.toUri().toURL()}, getClass().getClassLoader());
        YamlConfiguration description;
        try (var reader = new InputStreamReader(loader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        String name = description.getString("name");
        for (String command : description.getConfigurationSection("commands").getKeys(false)) {
            commands.put(command, new PluginCommand());
        }
        plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(workDir, "plugins/" + name), Logger.getLogger(name));
        runOnMain(() -> {
            plugin.onEnable();
            return null;
        });
    }

    /** Waits for the tasks still scheduled, then disables the plug-in. */
    public void stop() throws InterruptedException {
        mainThread.shutdown();
        mainThread.awaitTermination(1, TimeUnit.HOURS);
        // onDisable runs on the calling thread after the executor has stopped, not on the main
        // thread as on Paper.
        plugin.onDisable();
    }

    /** One typed line: "join NAME", "quit NAME", "NAME: /mail …", or a console command "mail …". */
    public void handle(String line) throws Exception {
        if (line.isBlank()) {
            return;
        }
        String[] words = line.trim().split("\\s+");
        runOnMain(() -> {
            if (words[0].equals("join") && words.length == 2) {
                StandInPlayer player = players.computeIfAbsent(words[1], StandInPlayer::new);
                player.online = true;
                callEvent(new PlayerJoinEvent(player));
            } else if (words[0].equals("quit") && words.length == 2 && players.containsKey(words[1])) {
                // Marks the player offline without any event, whereas Paper fires PlayerQuitEvent.
                players.get(words[1]).online = false;
            } else if (words[0].endsWith(":")) {
                Player player = getPlayerExact(words[0].substring(0, words[0].length() - 1));
                if (player == null) {
                    out.println("not online: " + words[0]);
                } else {
                    dispatch(player, Arrays.copyOfRange(words, 1, words.length));
                }
            } else {
                dispatch(console, words);
            }
            return null;
        });
    }

    private void dispatch(CommandSender sender, String[] words) {
        String label = words.length == 0 ? "" : words[0].replaceFirst("^/", "");
        PluginCommand command = commands.get(label);
        if (command == null) {
            out.println("unknown command: " + label);
        } else {
            // The executor's boolean is ignored; Bukkit shows the command's usage when it is
            // false.
            command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void runOnMain(Callable<?> task) throws Exception {
        mainThread.submit(() -> {
            try {
                return task.call();
            } catch (Exception ex) {
                plugin.getLogger().log(Level.SEVERE, "Unhandled exception on the main thread", ex);
                return null;
            }
        }).get();
    }

    @Override
    public Player getPlayerExact(String name) {
        // Case-sensitive here; Bukkit's getPlayerExact ignores case.
        StandInPlayer player = players.get(name);
        return player != null && player.online ? player : null;
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        // Only names that joined in this run, while Paper also returns players known from earlier
        // sessions.
        return players.values().toArray(OfflinePlayer[]::new);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        listeners.add(listener);
    }

    /** Calls each method marked {@link EventHandler} whose parameter accepts the event. */
    private void callEvent(Object event) throws ReflectiveOperationException {
        for (Listener listener : listeners) {
            // Only public methods are scanned, while Bukkit also registers non-public handlers. A
            // handler that throws here ends the whole event, not just its own call.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    private class Receiver implements CommandSender {
        private final String name;

        Receiver(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(Component message) {
            for (String line : PlainTextComponentSerializer.plainText().serialize(message).split("\n")) {
                out.println("[" + name + "] " + line);
            }
        }
    }

    /** Its UUID comes from the name, the same in every run, as on an offline-mode server. */
    private final class StandInPlayer extends Receiver implements Player {
        private final UUID id;
        private boolean online;

        StandInPlayer(String name) {
            super(name);
            this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public boolean isOnline() {
            return online;
        }

        @Override
        public Player getPlayer() {
            return online ? this : null;
        }

        @Override
        public EntityScheduler getScheduler() {
            return (owner, task, retired, delayTicks) -> {
                ScheduledTask scheduled = new ScheduledTask() {
                };
                // Owner and retired are unused, so the task runs after the delay even if the
                // player has left; Paper calls retired instead once the player is gone.
                mainThread.schedule(() -> task.accept(scheduled), delayTicks * 50, TimeUnit.MILLISECONDS);
                return scheduled;
            };
        }
    }
}
