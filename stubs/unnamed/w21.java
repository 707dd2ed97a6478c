package unnamed;

/** Stand-in, under its short name, for an audio renderer: E1 its event dispatcher, I its wakeup listener. */
public final class w21 extends de {
    public f9 E1;
    public r90 I;
}
