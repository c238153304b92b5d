import java.util.Random;

/**
 * The 104 cards of one game. A card is suit * 13 + rank, rank 0 the ace up to 12 the king.
 */
public final class Deck {

    private int[] slots = new int[104];
    private int next = 0;
    private Random random = new Random();

    public Deck() {
        for (int slot = 0; slot < 104; ++slot) {
            this.slots[slot] = slot;
        }
    }

    public final void shuffle() {
        for (int slot = 103; slot > 0; --slot) {
            int other = this.random.nextInt(slot + 1);
            int swap = this.slots[slot];
            this.slots[slot] = this.slots[other];
            this.slots[other] = swap;
        }
        this.next = 0;
    }

    /**
     * The eight blocks of 13 slots share out among the difficulty's suits: difficulty 1 deals
     * suit 0 only, 2 deals suits 0 and 1, one of each colour, each equally often.
     */
    public final int drawCard(int difficulty) {
        int slot = this.slots[this.next++];
        return (slot / 13) % difficulty * 13 + slot % 13;
    }
}
