package push;

/**
 * What a push is about. toString gives the code, which is what travels in the push's "type".
 */
public enum PushType {
	NOVO_ANDAMENTO(1),
	MENSAGEM(2),
	GENERIC(3);

	public final int code;

	PushType(int code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return String.valueOf(code);
	}
}
