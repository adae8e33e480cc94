/**
 * Lets the damo SEED wrapper stand wherever a BlockAlg is expected.
 */
public class SEED extends com.brasalia.module.security.damo.SEED implements BlockAlg {}
