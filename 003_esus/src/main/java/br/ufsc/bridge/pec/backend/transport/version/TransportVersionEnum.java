package br.ufsc.bridge.pec.backend.transport.version;

/**
 * Versões do leiaute das fichas (IDL Thrift do projeto, 003_esus/src/main/thrift), gravadas em
 * tb_dado_transp.nu_versao_dado_serializado.
 */
public enum TransportVersionEnum {

	V1_0("1.0");

	private final String versao;

	TransportVersionEnum(String versao) {
		this.versao = versao;
	}

	/**
	 * The version to record for data serialized now; asString gives the stored text, "1.0" here.
	 */
	public static TransportVersionEnum getCurrent() {
		return V1_0;
	}

	public String asString() {
		return versao;
	}
}
