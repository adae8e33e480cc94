/**
 * Lets the damo ARIA wrapper stand wherever a BlockAlg is expected.
 */
public class ARIA extends com.brasalia.module.security.damo.ARIA implements BlockAlg {}
