/**
 * Abstract unit of work run by execute, with a priority and a link to another Action.
 */
public abstract class Action {
    public byte priority = 0;
    public Action next = null;

    public abstract void execute();
}
