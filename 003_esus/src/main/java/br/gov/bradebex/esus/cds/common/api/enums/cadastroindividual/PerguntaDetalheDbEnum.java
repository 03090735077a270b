package br.gov.bradebex.esus.cds.common.api.enums.cadastroindividual;

/**
 * Respostas de detalhe das fichas de cadastro; aqui, os animais no domicílio (ids do leiaute do
 * projeto, os mesmos que a carga do cadastro domiciliar reconhece).
 */
public enum PerguntaDetalheDbEnum {

	GATO(128L),
	CACHORRO(129L),
	PASSARO(130L),
	OUTROS_ANIMAIS_NO_DOMICILIO_QUAIS(132L),
	MACACO(223L),
	GALINHA(224L),
	PORCO(225L),
	REPTEIS(226L);

	private final Long id;

	PerguntaDetalheDbEnum(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
