import java.util.TimerTask;

/**
 * Starts the board's steps one at a time, while the board is idle and not paused. Each step is
 * done by the board when it paints, and the next tick starts the one after it.
 */
public final class FrameTask extends TimerTask {

    private GameBoard board;
    private boolean dealStarted = false;

    public FrameTask(GameBoard board) {
        this.board = board;
    }

    public final void run() {
        if (this.board.paused || this.board.state != -1) {
            return;
        }

        if (GameBoard.isCardsAnimating(this.board)) {
            this.board.state = 14;
            this.board.repaintCanvas();
        } else if (GameBoard.isCarrying(this.board)) {
            this.board.state = 13;
            this.board.repaintCanvas();
        } else if (GameBoard.getAnimStage(this.board) > 0) {
            // once a new game's count has run down, the top card of each column is turned up
            if (GameBoard.decrementAnimStage(this.board) == 1) {
                this.board.turnOver = true;
            }
        } else if (this.board.animating) {
            this.board.requestPendingMoves();
        } else if (this.board.runComplete) {
            this.board.requestRunToFoundation();
        } else if (this.board.turnOver) {
            this.board.requestRunRemoval();
        } else if (this.board.dealing) {
            this.dealStarted = true;
            this.board.requestDeal();
        } else if (this.dealStarted) {
            // A deal from the stock can finish a run: the turn-over step looks for one.
            this.dealStarted = false;
            this.board.turnOver = true;
        } else if (!this.board.showScore) {
            this.board.requestShowWin();
        }
    }
}
