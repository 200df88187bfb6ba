package app.res;

public final class PrintingErrorHandler implements f6.f_2 {
    public static final PrintingErrorHandler INSTANCE;

    static {
        INSTANCE = new PrintingErrorHandler();
    }

    private PrintingErrorHandler() {
    }
    @Override
    public final void a(Exception it) {
        it.printStackTrace();
    }
}
