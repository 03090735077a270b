/*
 * Carries one individual registration record as a Lombok bean: a nested identification block, the
 * single-lotação header, the record uuids and tpCdsOrigem, and then the answers. Yes/no answers
 * are Boolean, so null is a third state next to true and false. Single choices are Long ids and
 * multi-choice answers are List<Long>. versao gets a setter but no getter, so callers can write it
 * but cannot read it through an accessor.
 */
package br.gov.bradebex.esus.cds.transport.dto.cadastroindividual;

import br.gov.bradebex.esus.cds.transport.dto.common.UnicaLotacaoHeaderTransport;

import java.util.Date;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * Cadastro individual (FCI). As respostas de várias opções são listas de ids de
 * PerguntaDetalheDbEnum.
 */
@Getter
@Setter
public class CadastroIndividualTransport {

	private IdentificacaoUsuarioCidadaoTransport identificacaoUsuarioCidadao;

	/** Versão do leiaute da ficha (tb_dado_transp.nu_versao_dado_serializado). */
	@Getter(AccessLevel.NONE)
	private String versao;

	private UnicaLotacaoHeaderTransport headerTransport;

	private String uuid;

	private String uuidFichaOriginadora;

	private Integer tpCdsOrigem;

	private Boolean statusTermoRecusa;

	private Boolean statusGeradoAutomaticamente;

	private Boolean statusInativo;

	private Long tipoEscolaridade;

	private String cboCidadao;

	private Long situacaoTrabalho;

	private Boolean frequentaCreche;

	/**
	 * A multi-choice answer, stored as a list of ids rather than one id.
	 */
	private List<Long> responsavelPorCrianca;

	private Boolean frequentaCuidador;

	private Boolean participaGrupoComunitario;

	private Boolean planoSaudePrivado;

	/**
	 * The flag and the povoComunidadeTradicional id are separate fields, and nothing here clears
	 * the id when the flag is false. The same pairing holds for orientação sexual, identidade de
	 * gênero, socioeducativo, internação and the disease lists.
	 */
	private Boolean comunidadeTradicional;

	private Long povoComunidadeTradicional;

	private List<Long> deficiencias;

	private Boolean stInformarOrientacaoSexual;

	private Long orientacaoSexual;

	private Boolean stInformarIdentidadeGenero;

	private Long identidadeGenero;

	private Long relacaoParentesco;

	/**
	 * Seven independent benefit flags. This class does not stop stBeneficioNaoRecebe from being
	 * true alongside the others.
	 */
	private Boolean stBeneficioBolsaFamilia;

	private Boolean stBeneficioCestaAlimento;

	private Boolean stBeneficioLeiteNaoHumano;

	private Boolean stBeneficioNaoRecebe;

	private Boolean stBeneficioOutros;

	private Boolean stBeneficioAposentado;

	private Boolean stBeneficioPrestContinuada;

	private Boolean stAtendimentoSocioeducativo;

	private Long tipoAtendimentoSocioeducativo;

	private Long tempoAtendimentoSocioeducativo;

	private Boolean comeuAlgunsAlimentosQueTinhaDinheiroAcabou;

	private Boolean alimentosAcabaramAntesTerDinheiroComprarMais;

	private Boolean gestante;

	private String maternidadeReferencia;

	private Long situacaoPeso;

	private Boolean fumante;

	private Boolean alcool;

	private Boolean outraDroga;

	private Boolean hipertensaoArterial;

	private Boolean diabete;

	private Boolean avc;

	private Boolean infarto;

	/**
	 * The Boolean answer and the doencasCardiacas id list travel separately, so a list may be
	 * non-empty while the flag is false or null.
	 */
	private Boolean doencaCardiaca;

	private List<Long> doencasCardiacas;

	private Boolean problemaRins;

	private List<Long> problemasRins;

	private Boolean doencaRespiratoria;

	private List<Long> doencasRespiratorias;

	private Boolean hanseniase;

	private Boolean tuberculose;

	private Boolean cancer;

	private Boolean internacao12;

	private String causaInternacao12;

	private Boolean tratamentoPsiquiatra;

	private Boolean acamado;

	private Boolean domiciliado;

	/**
	 * The yes/no answer is paired with the free text in plantasMedicinais, and neither is checked
	 * against the other here.
	 */
	private Boolean usaPlantaMedicinal;

	private String plantasMedicinais;

	private Boolean pic;

	/**
	 * Three fixed free-text slots for other conditions, rather than a list.
	 */
	private String outraCondicao1;

	private String outraCondicao2;

	private String outraCondicao3;

	private Boolean moradorRua;

	private Long tempoMoradorRua;

	private Boolean recebeBeneficio;

	private Boolean referenciaFamiliar;

	private Long frequenciaAlimentacao;

	private List<Long> origemAlimentacao;

	private Boolean acompanhadoInstituicao;

	private String instituicaoAcompanha;

	private Boolean visitaFamiliarFrequente;

	private String grauParentescoFamiliarVisita;

	private Boolean higienePessoalAcesso;

	private List<Long> higienePessoal;

	/**
	 * The exit reason id, dataObito and numeroDo are independent fields with no cross-checks in
	 * this class.
	 */
	private Long motivoSaida;

	private Date dataObito;

	private String numeroDo;
}
