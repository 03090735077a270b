/*
 * Transport of a home-care eligibility assessment: a header with several lotações, the citizen's
 * identity and origin data, an address, the conditions and CID-10 codes, the conclusion, and
 * caregiver data.
 */
package br.gov.bradebex.esus.cds.transport.dto.avaliacaoelegibilidade;

import br.gov.bradebex.esus.cds.transport.dto.common.EnderecoLocalPermanenciaTransport;
import br.gov.bradebex.esus.cds.transport.dto.common.VariasLotacoesHeaderTransport;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Ficha de avaliação de elegibilidade (FAE).
 */
@Getter
@Setter
public class FichaAvaliacaoElegibilidadeTransport {

	private VariasLotacoesHeaderTransport headerTransport;

	private String uuidFicha;

	private Integer tpCdsOrigem;

	private Long turno;

	private String cnsCidadao;

	private String cpfCidadao;

	private Boolean stCidadaoNaoPossuiCpf;

	private Long justificativaCidadaoNaoPossuiCpf;

	private String nomeCidadao;

	private String nomeSocialCidadao;

	private Date dataNascimentoCidadao;

	private Long sexoCidadao;

	private Long racaCorCidadao;

	private Long etnia;

	private String numeroNisPisPasep;

	private String nomeMaeCidadao;

	private Boolean desconheceNomeMae;

	private String nomePaiCidadao;

	private Boolean desconheceNomePai;

	private Long nacionalidadeCidadao;

	private Long paisNascimento;

	/**
	 * The IBGE code is kept as a String, the same form that
	 * LocalidadeService.getCodigoIbgeByLocalidadeId returns.
	 */
	private String codigoIbgeMunicipioNascimento;

	private Date dtNaturalizacao;

	private String portariaNaturalizacao;

	private Date dtEntradaBrasil;

	private String emailCidadao;

	private EnderecoLocalPermanenciaTransport endereco;

	private Long atencaoDomiciliarProcedencia;

	private List<Long> condicoesAvaliadas;

	/**
	 * One principal CID-10 code and at most two secondary ones, each in a separate field.
	 */
	private String cid10Principal;

	private String cid10SecundarioUm;

	private String cid10SecundarioDois;

	private Long atencaoDomiciliarModalidade;

	/**
	 * A single destination code when the citizen is eligible, but a list when ineligible.
	 */
	private Long conclusaoDestinoElegivel;

	private List<Long> conclusaoDestinoInelegivel;

	/**
	 * The caregiver is identified by CNS or CPF, and cuidadorCidadao holds a numeric code.
	 */
	private String cnsCuidador;

	private String cpfCuidador;

	private Long cuidadorCidadao;
}
