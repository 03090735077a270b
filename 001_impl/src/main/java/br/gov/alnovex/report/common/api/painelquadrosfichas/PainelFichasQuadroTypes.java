package br.gov.alnovex.report.common.api.painelquadrosfichas;

/**
 * Os tipos de ficha com painel de relatório ou série histórica: o nome do painel, o título do tipo
 * nas linhas da série e a série histórica do tipo.
 */
public enum PainelFichasQuadroTypes {

	/**
	 * The ids are given explicitly, not taken from ordinal(), so reordering constants does not
	 * change them. Cadastros pass null for the series.
	 */
	CADASTRO_INDIVIDUAL(1L, "Cadastro individual", "Ficha de cadastro individual", null),
	CADASTRO_DOMICILIAR(2L, "Cadastro domiciliar e territorial", "Ficha de cadastro domiciliar e territorial", null),
	ATENDIMENTO_DOMICILIAR(3L, "Atendimento domiciliar", "Ficha de atendimento domiciliar", SerieHistorica.NIVEL_DETALHE),
	ATENDIMENTO_INDIVIDUAL(4L, "Atendimento individual", "Ficha de atendimento individual", SerieHistorica.NIVEL_DETALHE),
	ATENDIMENTO_ODONTOLOGICO(5L, "Atendimento odontológico individual", "Ficha de atendimento odontológico individual", SerieHistorica.NIVEL_DETALHE),
	ATIVIDADE_COLETIVA(6L, "Atividade coletiva", "Ficha de atividade coletiva", SerieHistorica.NIVEL_DETALHE),
	AVALIACAO_ELEGIBILIDADE(7L, "Avaliação de elegibilidade e admissão", "Ficha de avaliação de elegibilidade e admissão", SerieHistorica.NIVEL_DETALHE),
	COMPLEMENTAR_ZIKA(8L, "Síndrome neurológica por Zika/Microcefalia", "Ficha complementar - síndrome neurológica por Zika/Microcefalia", SerieHistorica.NIVEL_DETALHE),
	MARCADORES_CONSUMO_ALIMENTAR(9L, "Marcadores de consumo alimentar", "Ficha de marcadores de consumo alimentar", SerieHistorica.NIVEL_DETALHE),
	PROCEDIMENTO_INDIVIDUALIZADO(10L, "Procedimentos individualizados", "Ficha de procedimentos", SerieHistorica.NIVEL_DETALHE),
	PROCEDIMENTO_CONSOLIDADOS(11L, "Procedimentos consolidados", "Procedimentos consolidados", SerieHistorica.NIVEL_DETALHE),
	RESUMO_PRODUCAO(12L, "Resumo de produção", "Resumo de produção", SerieHistorica.NIVEL_DETALHE),
	VACINACAO(13L, "Vacinação", "Ficha de vacinação", SerieHistorica.NIVEL_DETALHE),
	VISITA_DOMICILIAR(14L, "Visita domiciliar e territorial", "Ficha de visita domiciliar e territorial", SerieHistorica.NIVEL_DETALHE);

	private final Long id;
	/**
	 * This shadows Enum.name(). getName() returns the display name, while name() still returns the
	 * constant, e.g. "VACINACAO".
	 */
	private final String name;
	private final String title;
	private final SerieHistorica serieHistorica;

	PainelFichasQuadroTypes(Long id, String name, String title, SerieHistorica serieHistorica) {
		this.id = id;
		this.name = name;
		this.title = title;
		this.serieHistorica = serieHistorica;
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

	/**
	 * A série histórica do tipo; null para os cadastros, que não têm série.
	 */
	public SerieHistorica getSerieHistorica() {
		return serieHistorica;
	}

	/**
	 * Como a série histórica de um tipo se imprime: nivelDetalhe quando pode ser detalhada por
	 * unidade, equipe, profissional ou categoria profissional.
	 */
	public static final class SerieHistorica {

		/**
		 * The only instance created here. It is package-private, so code outside this package
		 * reaches it only through getSerieHistorica().
		 */
		static final SerieHistorica NIVEL_DETALHE = new SerieHistorica(true);

		private final boolean nivelDetalhe;

		private SerieHistorica(boolean nivelDetalhe) {
			this.nivelDetalhe = nivelDetalhe;
		}

		public boolean isNivelDetalhe() {
			return nivelDetalhe;
		}
	}
}
