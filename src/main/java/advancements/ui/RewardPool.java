package advancements.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A random reward pool: on completion, picks commands are drawn from the list by weight.
 */
public class RewardPool {

    private final String name;
    private final int picks;
    private final List<WeightedCommand> commands = new ArrayList<>();

    public RewardPool(String name, int picks) {
        this.name = name;
        this.picks = picks;
    }

    public String getName() {
        return name;
    }

    public int getPicks() {
        return picks;
    }

    public List<WeightedCommand> getCommands() {
        return commands;
    }

    /**
     * One console command of a pool with its draw weight, the chance it runs once drawn (1.0
     * unless set) and its delay in ticks (0 unless set).
     */
    public static class WeightedCommand {

        private final String command;
        private final int weight;
        private double chance = 1.0;
        private int delay = 0;

        public WeightedCommand(String command, int weight) {
            this.command = command;
            this.weight = weight;
        }

        public String getCommand() {
            return command;
        }

        public int getWeight() {
            return weight;
        }

        public double getChance() {
            return chance;
        }

        public void setChance(double chance) {
            this.chance = chance;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }
    }
}
