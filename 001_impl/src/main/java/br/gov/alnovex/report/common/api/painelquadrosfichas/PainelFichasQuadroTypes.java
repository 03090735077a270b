package br.gov.alnovex.report.common.api.painelquadrosfichas;

/**
 * Os tipos de ficha com painel de relatório ou série histórica: o nome do painel e o título do tipo
 * nas linhas da série.
 */
public enum PainelFichasQuadroTypes {

	CADASTRO_INDIVIDUAL(1L, "Cadastro individual", "Ficha de cadastro individual"),
	CADASTRO_DOMICILIAR(2L, "Cadastro domiciliar e territorial", "Ficha de cadastro domiciliar e territorial"),
	ATENDIMENTO_DOMICILIAR(3L, "Atendimento domiciliar", "Ficha de atendimento domiciliar"),
	ATENDIMENTO_INDIVIDUAL(4L, "Atendimento individual", "Ficha de atendimento individual"),
	ATENDIMENTO_ODONTOLOGICO(5L, "Atendimento odontológico individual", "Ficha de atendimento odontológico individual"),
	ATIVIDADE_COLETIVA(6L, "Atividade coletiva", "Ficha de atividade coletiva"),
	AVALIACAO_ELEGIBILIDADE(7L, "Avaliação de elegibilidade e admissão", "Ficha de avaliação de elegibilidade e admissão"),
	COMPLEMENTAR_ZIKA(8L, "Síndrome neurológica por Zika/Microcefalia", "Ficha complementar - síndrome neurológica por Zika/Microcefalia"),
	MARCADORES_CONSUMO_ALIMENTAR(9L, "Marcadores de consumo alimentar", "Ficha de marcadores de consumo alimentar"),
	PROCEDIMENTO_INDIVIDUALIZADO(10L, "Procedimentos individualizados", "Ficha de procedimentos"),
	PROCEDIMENTO_CONSOLIDADOS(11L, "Procedimentos consolidados", "Procedimentos consolidados"),
	RESUMO_PRODUCAO(12L, "Resumo de produção", "Resumo de produção"),
	VACINACAO(13L, "Vacinação", "Ficha de vacinação"),
	VISITA_DOMICILIAR(14L, "Visita domiciliar e territorial", "Ficha de visita domiciliar e territorial");

	private final Long id;
	private final String name;
	private final String title;

	PainelFichasQuadroTypes(Long id, String name, String title) {
		this.id = id;
		this.name = name;
		this.title = title;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}
}
